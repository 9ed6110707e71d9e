package com.norveren.AtlasPlus;

/**
 * One resource link of a post: the link's text and its address.
 */
class ResourcesData {
    public String text;
    public String link;
}

/*
 * One image address kept from a post page.
 */
package com.norveren.AtlasPlus;

class DetailsData {
    public String image;
}

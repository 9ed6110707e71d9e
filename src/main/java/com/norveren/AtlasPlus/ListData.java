/*
 * One post's thumbnail, link, date text and title.
 */
package com.norveren.AtlasPlus;

class ListData {
    public String image;
    public String link;
    public String time;
    public String title;
}

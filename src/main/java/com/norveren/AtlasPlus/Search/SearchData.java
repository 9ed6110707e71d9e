/*
 * Holds one parsed search result; type 0, 1 or 2 marks its category.
 */
package com.norveren.AtlasPlus.Search;

class SearchData{
        public String title;
        public String time;
        public String image;
        public String link;
        public int type;
}

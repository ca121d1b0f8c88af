package com.viewpagerindicator;

/**
 * Stand-in for ViewPagerIndicator's title provider of a pager adapter; the served 2.4.1 apklib no
 * longer has it. getTitle(position) is the title of a page.
 */
public interface TitleProvider {

    String getTitle(int position);
}

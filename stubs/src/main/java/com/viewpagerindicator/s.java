package com.viewpagerindicator;

/**
 * Stand-in for ViewPagerIndicator's title provider of a pager adapter (shrunk to s); the served
 * 2.4.1 apklib no longer has it. a(position) is the title of a page.
 */
public interface s {

    String a(int position);
}

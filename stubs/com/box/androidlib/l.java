// Stand-in for the Box library (it isn't served here): the global that holds the current
// breadcrumb label. The main screen writes it and the download screen shows it.
package com.box.androidlib;

public class l {
	public static String a = "";
}

/*
 * Logging contract with two methods for each of five levels, v, d, i, w and e. Each pair takes two
 * strings, optionally a Throwable, and returns an int, the same shape as android.util.Log's
 * methods.
 */
package com.qualatia.tips.view.photoview.log;

public interface Logger {

    int v(String s, String s1);

    int v(String s, String s1, Throwable throwable);

    int d(String s, String s1);

    int d(String s, String s1, Throwable throwable);

    int i(String s, String s1);

    int i(String s, String s1, Throwable throwable);

    int w(String s, String s1);

    int w(String s, String s1, Throwable throwable);

    int e(String s, String s1);

    int e(String s, String s1, Throwable throwable);
}

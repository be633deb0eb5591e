/*
 * Subclasses the support-library FileProvider without changes, giving it its own class name.
 */
package com.dorsara.bugly;

import android.support.v4.content.FileProvider;

public class GammBuglyFileProvider extends FileProvider {
}

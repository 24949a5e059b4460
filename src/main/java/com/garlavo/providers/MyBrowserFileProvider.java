package com.garlavo.providers;

import androidx.core.content.FileProvider;

/**
 * The file provider whose authority MyBrowserManager hands to the browser module
 * (package name + ".renlatec.common.fileprovider"). Its own class, so that it can be declared
 * beside the app's other FileProvider.
 */
public class MyBrowserFileProvider extends FileProvider {
}

package com.tortavan.waptraining.Utils;

import androidx.core.content.FileProvider;

/**
 * This empty subclass gives the app its own provider class name to declare in the manifest.
 */
public class GenericFileProvider extends FileProvider {
}

package com.renlatec.common.util;

import androidx.core.content.FileProvider;

/**
 * This class is a provider for files.
 * Access to files is provided by creating a URI with the "content" schema.
 * This mechanism is used to grant another application temporary access to the private file.
 */
public class RenlaTecFileProvider extends FileProvider {

}

package com.mivorio.dev230101.app331092;

import android.support.v4.content.FileProvider;

/**
 * Wrapper for the support library version of the file provider
 */
public class FileProviderWrapper extends FileProvider {
}

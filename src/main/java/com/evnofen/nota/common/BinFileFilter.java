/*
 * Filename filter that accepts names ending in ".key", whatever the directory.
 */
package com.evnofen.nota.common;

import java.io.File;
import java.io.FilenameFilter;

public class BinFileFilter implements FilenameFilter{
    private String extention = ".key";
    @Override
    public boolean accept(File dir, String filename) {
        // The match is case-sensitive, so "a.KEY" is rejected.
        return filename.endsWith(extention);
    }
}

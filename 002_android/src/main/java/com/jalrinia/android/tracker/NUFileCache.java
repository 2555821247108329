/*
 * Manages a folder named by NUConstants.CACHE_DIR inside the app's cache directory. The
 * constructor creates that folder, and newFile builds paths to subfolders and files under it. The
 * other methods delete, truncate or check files that they find by name in each file's own parent
 * folder. contains, deleteFile and emptyFile all look files up through findFiles, which returns
 * null for a null or missing file, so they then return false or do nothing.
 */
package com.jalrinia.android.tracker;

import android.content.Context;

import com.jalrinia.android.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class NUFileCache {
    /**
     * Root of this cache; every subfolder made by newFile sits directly under it.
     */
    private File nextUserCache;

    public NUFileCache(Context context) {
        this.nextUserCache = getNUCacheDir(context);
        makeDir(nextUserCache);
    }

    /**
     * Only builds the path; unlike the constructor it creates nothing, so the folder may not exist
     * yet.
     */
    public static File getNUCacheDir(Context context){
        return new File(context.getCacheDir(), NUConstants.CACHE_DIR);
    }

    /**
     * Creates the subfolder if needed but never the file: newFile("img", "a.png") returns
     * NUCache/img/a.png, while an empty folder name falls back to the root and an empty file name
     * returns the folder itself.
     */
    public File newFile(String dirName,String filename){
        File parent = nextUserCache;
        if(!StringUtil.isEmpty(dirName)){
            parent = addNewDirToCache(dirName);
        }
        if(!StringUtil.isEmpty(filename)){
            return new File(parent, filename);
        }
        return parent;
    }

    public boolean contains(File file){
        File[] files = findFiles(file);
        // True only when the file exists and is not empty; the name lookup just needs its folder to
        // be listable.
        return files != null && file.length() > 0;
    }

    /**
     * Deletes the file from its own folder; same-named files in other folders stay.
     */
    public void deleteFile(File file){
        File[] deleteFiles = findFiles(file);
        if(deleteFiles == null) {
            return;
        }

        for (File f : deleteFiles) {
            f.delete();
        }
    }

    /**
     * Deletes files at every depth but keeps the folders themselves, so the directory tree
     * remains.
     */
    public void emptyFolder(File folder){
        if(folder == null || !folder.isDirectory()) {
            return;
        }

        File[] files =  folder.listFiles();
        if(files != null) {
            for (File f : files) {
                if(f.isDirectory()){
                    emptyFolder(f);
                }else{
                    f.delete();
                }
            }
        }
    }

    /**
     * Truncates each match to zero bytes without deleting it, so contains() reports false for it
     * afterwards.
     */
    public void emptyFile(File file) throws IOException {
        File[] files = findFiles(file);
        if(files == null) {
            return;
        }

        for (File f : files) {
            FileOutputStream writer = new FileOutputStream(f);
            writer.write("".getBytes());
            writer.close();
        }
    }

    /**
     * Acts only on the root's direct entries, unlike emptyFolder, which descends into subfolders.
     */
    public void clearAll(){
        File[] files = nextUserCache.listFiles();
        if(files == null) {
            return;
        }

        for (File f : files) {
            f.delete();
        }
    }

    private File addNewDirToCache(String dirName) {
        File newDir = new File(nextUserCache,dirName);
        makeDir(newDir);
        return newDir;
    }

    /**
     * Returns null when the file is null or missing; otherwise lists the entries of the file's own
     * folder with the same name.
     */
    private File[] findFiles(File file){
        if(file == null || !file.exists()){
            return null;
        }

        FilenameFilter filenameFilter = createFilter(file);
        // The filter compares names with String.equals, an exact and case-sensitive match, so at
        // most the file itself is returned.
        return file.getParentFile().listFiles(filenameFilter);
    }

    private FilenameFilter createFilter(final File check) {
        return new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.equals(check.getName());
            }
        };
    }

    private void makeDir(File dir) {
        if(!dir.exists()){
            // mkdirs also creates any missing parent folders.
            dir.mkdirs();
        }
    }
}

package com.norlerix.art.camera.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * File, folder and external storage helpers. Paths are plain strings with "/" separators, and
 * folder paths built here end with "/". Every member is static except scanFolders.
 */
@SuppressWarnings({"unused", "WeakerAccess", "SpellCheckingInspection", "deprecation"})
public class sasFiles {

    /**
     * Extract fileName from path/fileName
     *
     * @param sFileName full fileName with path
     * @return string fileName with extension.
     */
    public static String extractFileName(String sFileName) {
        String s = "";
        if (sFileName.length() > 0) {
            // With no "/", lastIndexOf gives -1, so the start is 0 and the whole string is
            // returned. "a/b/c.txt" gives "c.txt", and a trailing "/" gives "".
            int tmpNaschalo = sFileName.lastIndexOf("/") + 1;
            int tmpDl = sFileName.length();
            s = sFileName.substring(tmpNaschalo, tmpDl);
        }
        return s;
    }

    /**
     * Extract path from Full fileName.
     *
     * @param sFileName ful fileName with path
     * @return path without fileName
     */
    public static String extractFilePath(String sFileName) {
        String s = "";
        if (sFileName.length() > 0) {
            // The trailing "/" is kept: "a/b/c.txt" gives "a/b/". A bare name with no "/" gives
            // "".
            s = sFileName.substring(0, sFileName.lastIndexOf("/") + 1);
        }
        return s;
    }

    /**
     * Extract file extension without '.'
     * aaa/bbbb/abc.txt = txt
     *
     * @param sFileName full filename with path. or  only filename.
     * @return resuult
     */
    public static String extractFileExt(String sFileName) {
        String s = "";
        if (sFileName.length() > 0) {
            // Only a dot after the last "/" counts, so "a.b/c" has no extension.
            int l = sFileName.indexOf(".", sFileName.lastIndexOf("/") + 1);
            if (l >= 0) {
                // Only the last dot counts: "photo.tar.gz" gives "gz". A name ending in "." gives
                // "", and a name with no dot gives "".
                int tmpNaschalo = sFileName.lastIndexOf(".");
                int tmpDl = sFileName.length();
                s = sFileName.substring(tmpNaschalo + 1, tmpDl);
            }
        }
        return s;
    }


    /**
     * check file is exists and not are folder
     *
     * @param sFileName full filename with path.
     * @return result
     */
    public static Boolean fileExists(String sFileName) {
        File tmpF;
        tmpF = new File(sFileName);
        // False both for a missing path and for a folder with that name.
        return (tmpF.exists() && tmpF.isFile());
    }


    /**
     * Copy file.
     *
     * @param srcFileName full filename with path
     * @param dstFileName full filename with path
     * @return result of copy process
     */
    public static Boolean fileCopy(String srcFileName, String dstFileName) {
        Boolean fCopy = false;
        File fsrc = new File(srcFileName);
        File fdst = new File(dstFileName);

        // A missing source returns false before the destination is opened, so an existing
        // destination is left as it was.
        if (!fsrc.exists()) {
            return false;
        }

        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            try {
                in = new BufferedInputStream(new FileInputStream(fsrc));
                // append is false, so an existing destination is truncated and overwritten.
                out = new BufferedOutputStream(new FileOutputStream(fdst, false));
                byte[] array = new byte[1024];
                int i = in.read(array);
                while (i != -1) {
                    out.write(array, 0, i);
                    i = in.read(array);
                }
                // Set only after the last chunk is written. Any read or write failure returns
                // false and may leave a partial destination.
                fCopy = true;
            } catch (IOException e) {
                return false;
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                return false;
            }
        }
        return fCopy;
    }


    /**
     * Move file to new location.
     *
     * @param oldFileName full filename with path
     * @param newFileName full filename with path
     * @return result of moving file.
     */
    public static Boolean fileMove(String oldFileName, String newFileName) {
        File fold;
        fold = new File(oldFileName);
        if (fold.exists()) {
            // The source is deleted only after a complete copy. If that delete fails the result is
            // false, but the copy already exists at newFileName.
            if (fileCopy(oldFileName, newFileName)) {
                return fold.delete();
            }
            return false;
        }
        return false;
    }


    /**
     * file rename, or move file to other folder.
     *
     * @param oldFileName full filename with path.
     * @param newFileName full filename with path.
     * @return result of moving file.
     */
    public static Boolean fileRename(String oldFileName, String newFileName) {
        Boolean fRename = false;
        File tmpFo = new File(oldFileName);

        if (tmpFo.exists()) {
            File tmpFn = new File(newFileName);
            // File.renameTo reports failure by returning false, not by throwing.
            fRename = tmpFo.renameTo(tmpFn);
        }
        return fRename;
    }

    /**
     * Delete file.
     *
     * @param sFileName full filename with path
     * @return result of deleting
     */
    public static Boolean fileDelete(String sFileName) {
        File tmpF;
        tmpF = new File(sFileName);
        if (tmpF.exists()) {
            return tmpF.delete();
        }
        return false;
    }


    /**
     * Calculating file size.
     *
     * @param sFileName full filename with path or only fileName
     * @return file size in bytes
     */
    public static long getFileSize(String sFileName) {
        File tmpF;
        tmpF = new File(sFileName);
        // File.length gives 0 for a missing path, so an empty file and an absent one look the same
        // here.
        return tmpF.length();
    }


    /**
     * Quick format fileSize with SI units
     *
     * @param sSize size in bytes
     * @return string
     */
    public static String sizeFormat(long sSize) {
        String s = "";

        // Worked examples: 5 gives "40 Bits", 10 gives "80 Bits", 11 gives "11 Bytes", 10240 gives
        // "10240 Bytes", 10241 gives "10 Kb", 1073741824 gives "1024 Mb" and 3221225472 gives "3
        // Gb". Integer division truncates.
        if (sSize > 2073741824) {
            s = (sSize / 1073741824) + " Gb";
        } else if (sSize > 10485760) {
            s = (sSize / 1048576) + " Mb";
        } else if (sSize > 10240) {
            s = (sSize / 1024) + " Kb";
        } else if (sSize > 10) {
            s = sSize + " Bytes";
        } else {
            s = (sSize * 8) + " Bits";
        }
        return s;
    }


    /**
     * Quick format fileSize with system units
     *
     * @param owner current activity @this
     * @param bytes size in bytes
     * @return human readable file size.
     */
    public static String sizeFormatSys(Activity owner, long bytes) {
        // Uses the system units and locale of the given context, unlike sizeFormat.
        return Formatter.formatShortFileSize(owner, bytes);
    }


    /**
     * Check folder exists, and is a folder
     *
     * @param sFolderName folder fullPath
     * @return check result
     */
    public static Boolean folderExists(String sFolderName) {
        File tmpF;
        tmpF = new File(sFolderName);
        if (tmpF.exists()) {
            // False also when the path is an existing file.
            return tmpF.isDirectory();
        }
        return false;
    }


    /**
     * Create directory(ies)
     *
     * @param sFolderName folderName
     * @return result
     */
    public static Boolean folderCreate(String sFolderName) {
        File sDir;
        sDir = new File(sFolderName);
        // Returns false when the path already exists, even if it is a folder, so false does not
        // mean the folder is missing. The getExtStorageDir helpers check folderExists first.
        if (!sDir.exists()) {
            return sDir.mkdirs();
        }
        return false;
    }

    /**
     * Delete empty folder.
     *
     * @param sFolderName path/name
     * @return result
     */
    public static Boolean folderDelete(String sFolderName) {
        File tmpF;
        tmpF = new File(sFolderName);
        if (tmpF.exists()) {
            // File.delete removes a directory only when it is empty. On a plain file path it
            // deletes the file.
            return tmpF.delete();
        }
        return false;
    }


    /**
     * Get parent folder fullName for subFolder
     * @param sFolder full folder name.
     * @return full parent folder name
     */
    public static String folderParent(String sFolder) {
        File sDir = new File(sFolder);
        // File drops a trailing "/", so "/a/b/" and "/a/b" both give "/a/".
        return asPath(sDir.getParent());
    }


    /**
     * Copy folder. Not implemented, always returns false.
     * @param srcFolder  full folder name.
     * @param dstFolder full folder name.
     * @return result.
     */
    public static Boolean folderCopy(String srcFolder, String dstFolder) {
        return false;
    }

    /**
     * Move folder. Not implemented, always returns false.
     * @param oldFolder full folder name.
     * @param newFolder full folder name.
     * @return result.
     */
    public static Boolean folderMove(String oldFolder, String newFolder) {
        return false;
    }

    /**
     * Rename folder. Not implemented, always returns false.
     * @param oldFolder full folder name.
     * @param newFolder full folder name.
     * @return result.
     */
    public static Boolean folderRename(String oldFolder, String newFolder) {
        return false;
    }

    /**
     * Check folder path with endSign
     * @param sPath origin filder name.
     * @return result in right form.
     */
    public static String asPath(String sPath) {
        // Expects a non-empty string, because the last character is read with substring(length -
        // 1). "/a" gives "/a/", and "/a/" is returned as is.
        if (!sPath.substring(sPath.length() - 1).equals("/")) {
            return sPath + "/";
        }
        return sPath;
    }

    /** Add subfolder to folder, and do all wright.
     * @param sFolder  full folder name
     * @param subFolder subfolder name.
     * @return subfolder in new path.
     */
    public static String applySubfolder(String sFolder, String subFolder) {
        String result = asPath(sFolder);
        // An empty subFolder leaves just the folder with its "/". ("/a", "") gives "/a/", and
        // ("/a", "b") gives "/a/b/".
        if (subFolder.length() > 0) {
            result = result + asPath(subFolder);
        }
        return result;
    }

    /**
     * Scan Folder-List and sort result.
     * @param list do not use any different,
     *    - in field  return list of subFolders
     * @param sFolder sub Folder
     * @return Qty of subFolders
     */
    public int scanFolders(ArrayList<String> list, String sFolder) {
        // The caller's list is cleared and refilled, so anything it held is lost. The returned
        // count always equals list.size().
        list.clear();
        File sDir = new File(sFolder);
        if (!sDir.exists()) {
            return 0;
        }
        File[] files = sDir.listFiles();
        // A file or an unreadable folder lists nothing.
        if (files == null) {
            return 0;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                // Only bare names are stored, not paths.
                list.add(files[i].getName());
            }
        }
        // Natural String order is case-sensitive, so "B" sorts before "a".
        Collections.sort(list);
        return list.size();
    }


    /**
     * Scan Files-List and sort result.
     * @param list do not use any different, in field  return list of files
     * @param sFolder where to search files.
     * @return Qty of Files in folder.
     */
    public static int scanFiles(ArrayList<String> list, String sFolder) {
        list.clear();
        File sDir = new File(sFolder);
        // A missing folder leaves the list empty and returns 0.
        if (!sDir.exists()) {
            return 0;
        }
        File[] files = sDir.listFiles();
        if (files == null) {
            return 0;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                list.add(files[i].getName());
            }
        }
        Collections.sort(list);
        return list.size();
    }


    /**
     * Scan Files-List Extended version, filtered by extension, sorted.
     * @param list do not use any different, in field  return list of files
     * @param sFolder where to search files.
     * @param extList comma separated list of accepted extensions.
     * @param usePath true - store names with folder path.
     * @return Qty of filtered files.
     */
    public static int scanFilesEx(ArrayList<String> list, String sFolder, String extList, Boolean usePath) {

        list.clear();
        File sDir = new File(sFolder);
        if (!sDir.exists()) {
            return 0;
        }

        File[] files = sDir.listFiles();
        // Built once, so every stored path has exactly one "/" between folder and name.
        String prefix = sasFiles.asPath(sFolder);
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    // The extension is taken from the name only, so dots in the folder path cannot
                    // affect the match.
                    String s = sasFiles.extractFileExt(files[i].getName());
                    if (googFileExt(s, extList)) {
                        if (usePath) {
                            list.add(prefix + files[i].getName());
                        } else {
                            list.add(files[i].getName());
                        }
                    }
                }
            }
        }
        Collections.sort(list);
        return list.size();
    }

    /**
    * compare remove file extension list with goodExtList
    * @param fileExt remove file extension.
    * @param goodExtList list of possible good extension.
    * @return compare result.
    */
    public static Boolean googFileExt(String fileExt, String goodExtList){

        // Items are trimmed and compared case-insensitively, so "jpg, PNG" accepts both "png" and
        // "JPG". An empty item, as in "jpg, ,png", accepts files with no extension.
        String[] arr_ext = goodExtList.split(",");
        fileExt = fileExt.toLowerCase();
        for (int i = 0; i < arr_ext.length; i++) {
            if (fileExt.equals(arr_ext[i].trim().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * save string to file
     *
     * @param filename the file to create and write.
     * @param sText the string to write to the file.
     * @return result.
     */
    public static Boolean textSaveToFile(String filename, String sText) {
        Boolean result = true;

        try {
            File file = null;
            file = new File(filename);
            Writer output = null;
            // FileWriter is opened without append, so an existing file is replaced. It uses the
            // platform default charset.
            output = new BufferedWriter(new FileWriter(file));
            try {
                output.write(sText);
            } finally {
                output.close();
            }
        } catch (IOException e) {
            result = false;
        }
        return result;
    }


    /**
     * Load text from file
     *
     * @param filename path/file
     * @return text file
     */
    public static String textLoadFromFile(String filename) {
        String res_text = "";

        try {
            File myFile = new File(filename);
            FileInputStream fIn = new FileInputStream(myFile);
            BufferedReader myReader =
                    new BufferedReader(new InputStreamReader(fIn));
            String aDataRow = "";
            String aBuffer = "";
            // readLine strips line ends and they are not added back, so "a\nb" loads as "ab".
            while ((aDataRow = myReader.readLine()) != null) {
                aBuffer += aDataRow;
            }
            myReader.close();
            res_text = new String(aBuffer);
        } catch (Exception e) {
            // ignored, empty text is returned
        }
        return res_text;
    }


    /**
     * generate new fileName with random name.
     *
     * @param sLength Qty of characters in random name-part
     * @param fExt extension without dot.
     * @param sStart str prefix
     * @param sEnd str postfix
     * @return fullFileName.
     */
    public static String randomFileName(int sLength, String fExt, String sStart, String sEnd) {
        // 36 symbols: digits and upper-case Latin letters.
        String LIB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random generator = new Random();
        StringBuilder sb = new StringBuilder(sLength);

        for (int i = 0; i < sLength; i++) {
            sb.append(LIB.charAt(generator.nextInt(LIB.length())));
        }
        // No dot is inserted before fExt, so (4, "jpg", "IMG_", ".") gives e.g. "IMG_7K2Q.jpg".
        // The name is not checked against existing files.
        return sStart + sb.toString() + sEnd + fExt;
    }


    /**
     * check if external Storage is available for read and write.
     * @return result
     */
    public static Boolean extStorageExists() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only mount gives false.
        return (Environment.MEDIA_MOUNTED.equals(state));
    }

    /**
     * Checks if external storage is available for read and write
     * @return yes if available
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Checks if external storage is available to at least read
     * @return yes if available
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Read-only mounts count here, unlike in isExternalStorageWritable.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Try get gallery folder.
     * @return folder
     */
    public static File getGalleryFolder(String albumName) {
        File file = null;
        File path_DOCUMENTS = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        // All four candidates are probed first so the device rules below can test them as well.
        boolean exists_camera = _is_path_exists(new File(path_DOCUMENTS, "Camera/"));
        boolean exists_media = _is_path_exists(new File(path_DOCUMENTS, "100MEDIA/"));
        boolean exists_andro = _is_path_exists(new File(path_DOCUMENTS, "100ANDRO/"));
        boolean exists_lg = _is_path_exists(new File(path_DOCUMENTS, "100LGDSC/"));

        // Order of preference when several exist: Camera, 100MEDIA, 100ANDRO, then 100LGDSC.
        if (exists_camera) {
            file = new File(path_DOCUMENTS, "Camera/");
        } else if (exists_media) {
            file = new File(path_DOCUMENTS, "100MEDIA/");
        } else if (exists_andro) {
            file = new File(path_DOCUMENTS, "100ANDRO/");
        } else if (exists_lg) {
            file = new File(path_DOCUMENTS, "100LGDSC/");
        }

        String txt_device = Build.MANUFACTURER + " " + Build.BRAND;

        // Device rules override that order, but only for a folder that exists. The htc rule runs
        // last, so it wins when both names match.
        if (sasFiles._is_str_exists(txt_device, "sony") && exists_andro) {
            file = new File(path_DOCUMENTS, "100ANDRO/");
        }
        if (sasFiles._is_str_exists(txt_device, "htc") && exists_media) {
            file = new File(path_DOCUMENTS, "100MEDIA/");
        }
        // Falls back to Camera even when that folder does not exist, so the result is never null.
        if (file == null) {
            file = new File(path_DOCUMENTS, "Camera/");
        }

        return file;
    }

    // Returns a ";" separated list of canonical storage roots, with duplicates removed. The
    // default external storage comes first when it resolves.
    public static String getSDCardsList()
    {
        // get external sd-card variants list
        String sd_variants = Environment.getExternalStorageDirectory().getPath() + ";";

        // sdcard in mnt
        File StorageDir = new File("/mnt/");
        String[] dirList = StorageDir.list();
        // A root the app may not list gives null and adds nothing.
        for (int i=0; dirList != null && i<dirList.length; i++) {
            String txt = dirList[i];
            // Case-insensitive match on "sd" anywhere in the name, e.g. "sdcard1" or "extSdCard".
            if (txt.toLowerCase().indexOf("sd") >= 0) {
                sd_variants += "/mnt/" + txt + ";";
            }
        }

        // sd-card in storage
        StorageDir = new File("/storage/");
        dirList = StorageDir.list();
        for (int i=0; dirList != null && i<dirList.length; i++) {
            String txt = dirList[i];
            if (txt.toLowerCase().indexOf("sd") >= 0) {
                sd_variants += "/storage/" + txt + ";";
            }
        }

        // SD-card in sdcards/
        File f = new File("/sdcard");
        // Fixed mount points, added only when present.
        if (f.exists()) { sd_variants += "/sdcard;"; }
        f = new File("/sdcard0");
        if (f.exists()) { sd_variants += "/sdcard0;"; }
        f = new File("/sdcard1");
        if (f.exists()) { sd_variants += "/sdcard1;"; }
        f = new File("/sdcard2");
        if (f.exists()) { sd_variants += "/sdcard2;"; }

        // refactor - get canonical paths.
        ArrayList<String> res_list = new ArrayList<>();
        String [] arr = sd_variants.split(";");
        for (int i=0; i<arr.length; i++) {
            String sFolder = arr[i];
            try {
                File file = new File(sFolder);
                // Canonical paths merge links and aliases, so /sdcard and the folder it points to
                // appear once.
                String s = (file.getCanonicalPath());
                if (! res_list.contains(s)) {
                    res_list.add(s);
                }
            } catch (IOException e) {
                // A path that cannot be resolved is left out of the result.
                e.printStackTrace();
            }
        }

        // make new formatted result.
        sd_variants = "";
        for (int i=0; i<res_list.size(); i++) {
            // Joins entries without a trailing ";".
            if (sd_variants.equals("")) {
                sd_variants = res_list.get(i).toString();
            } else {
                sd_variants += ";" + res_list.get(i).toString();
            }
        }
        return sd_variants;
    }


    // One storage root as probed by getSDCardsEx. The defaults describe a read-only root with no
    // size until probing fills them in.
    public static class TStorageInfo {
        String rootPath = "";
        boolean isReadOnly = true;
        long sizeTotal = 0;
        long sizeFree = 0;
        boolean exists_pictures = false;
        boolean exists_dcim = false;
        boolean existsMarker = false;

        public long get_id() {
            // Serves as the volume identity: roots with the same total plus free space count as
            // one, so two paths to the same card give one entry.
            return (sizeTotal + sizeFree);
        }
    }


    // Builds storage info for each root from getSDCardsList. Only roots with nonzero size and a
    // get_id not already listed are kept.
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static ArrayList<TStorageInfo> getSDCardsEx(String markerFile)
    {
        ArrayList<TStorageInfo> list_sd = new ArrayList<TStorageInfo>();
        String sd_cards = sasFiles.getSDCardsList();
        String [] arr = sd_cards.split(";");
        for (int i=0; i<arr.length; i++) {
            TStorageInfo item = new TStorageInfo();
            item.isReadOnly = true;
            item.rootPath = arr[i];

            // get size info.
            try {
                File f_r = new File(item.rootPath);
                // File.getFreeSpace and getTotalSpace give 0 for a path that does not exist, and
                // the zero-size check below relies on that.
                item.sizeFree = f_r.getFreeSpace();
                item.sizeTotal = f_r.getTotalSpace();
            } catch (Exception e) {
                // пофиг
            }

            // проверяем на маркер
            if (markerFile.length() > 0) {
                // The marker is looked for directly under the root. An empty markerFile skips the
                // check, so existsMarker stays false.
                try {
                    File f_m = new File(sasFiles.asPath(item.rootPath) + markerFile);
                    if (f_m.exists()) {
                        item.existsMarker = true;
                    }
                } catch (Exception e) {
                    // пофиг
                }
            }

            // проверяем наличие каталогов Pictures и DCIM
            try {
                // DIRECTORY_PICTURES and DIRECTORY_DCIM are folder names, so these probe
                // root/Pictures and root/DCIM.
                File f_p = new File(sasFiles.asPath(item.rootPath) + Environment.DIRECTORY_PICTURES);
                item.exists_pictures = f_p.exists();

                File f_d = new File(sasFiles.asPath(item.rootPath) + Environment.DIRECTORY_DCIM);
                item.exists_dcim = f_d.exists();
            } catch (Exception e) {
                // пофиг
            }


            // проверяем на запись. и раз пишем - значит RW.
            String sFilePath = sasFiles.asPath(item.rootPath) + "_rw-test-0001.txt";
            // The probe file is written at the root and removed afterwards.
            File f = new File(sFilePath);
            try {
                FileWriter writer = new FileWriter(f);
                try {
                    writer.append("test OK");
                    writer.flush();
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
                // для нас это не RW
            }
            // Writability is judged by the file existing after the attempt. A file already at that
            // path also marks the root writable, and is then deleted.
            if (f.exists()) {
                item.isReadOnly = false;
                f.delete();
            }


            // add to list
            Boolean is_duplicate = false;
            for (int j=0; j < list_sd.size(); j++) {
                // Compared by get_id only, so the first root found for a volume is kept and later
                // aliases are skipped.
                if (list_sd.get(j).get_id() == item.get_id()) {
                    is_duplicate = true;
                    break;
                }
            }

            // check sizeTotal > 0
            if ((item.sizeTotal + item.sizeFree) == 0) {
                // A root with no size at all is dropped the same way as a duplicate.
                is_duplicate = true;
            }

            if (!is_duplicate) {
                list_sd.add(item);
            }
        }

        // return
        return list_sd;
    }



    /**
     * Try find External SDcards folder.
     * @return folder
     */
    public static String getSDCardsList_OLD() {
        // Only /mnt entries whose names contain "sd" and that exist and are writable are listed,
        // joined by ";". Any failure returns what was collected so far.
        String sd_list = "";
        try {
            File StorageDir = new File("/mnt/");
            if (StorageDir.isDirectory()) {
                String[] dirList = StorageDir.list();
                for (int i=0; i<dirList.length; i++) {
                    String txt = dirList[i];
                    if (txt.toLowerCase().indexOf("sd") >= 0) {

                        try {
                            File curr_file = new File("/mnt/" + dirList[i]);
                            if (curr_file.exists() && curr_file.canWrite()) {

                                if (sd_list.equals("")) {
                                    sd_list = "/mnt/" + txt;
                                } else {
                                    sd_list += ";" + "/mnt/" + txt;
                                }
                            }

                        } catch (Exception e) {
                            // ignored
                        }
                    }
                }
            }
            return sd_list;
        } catch (Exception e) {
            return sd_list;
        }
    }



    // True only for an existing directory, not for a file.
    private static boolean _is_path_exists(File dirFile) {
        boolean ret = false;
        if (dirFile.exists() && dirFile.isDirectory())
            ret = true;
        return ret;
    }

    private static boolean _is_path_exists(String dir_path) {
        boolean ret = false;
        File dir = new File(dir_path);
        if (dir.exists() && dir.isDirectory())
            ret = true;
        return ret;
    }

    // Case-insensitive substring test.
    private static boolean _is_str_exists(String sFull, String sPart) {
        return sFull.toLowerCase().contains(sPart.toLowerCase());
    }






    /**
     * Get directory in default external storage location.
     *
     * @param subfolder subfolder to apply
     * @return subfolder path in external storage, empty if storage is not mounted
     */
    public static String getExtStoragePath(String subfolder) {
        String s = "";
        // Empty string when storage is not mounted read-write. Otherwise an absolute path ending
        // in "/".
        if (extStorageExists()) {
            File sFile = Environment.getExternalStorageDirectory();
            s = sasFiles.applySubfolder(sFile.getAbsolutePath(), subfolder);
        }
        return s;
    }


    /**
     * Get standard folder in external storage.
     *
     * @param TECH_ID    could be one of :
     *                   Environment.DIRECTORY_MUSIC, DIRECTORY_PODCASTS, DIRECTORY_RINGTONES,
     *                   DIRECTORY_ALARMS, DIRECTORY_NOTIFICATIONS, DIRECTORY_PICTURES,
     *                   DIRECTORY_MOVIES, DIRECTORY_DOWNLOADS, DIRECTORY_DCIM, DIRECTORY_DOCUMENTS
     * @param subFolder  subfolder
     * @return  subfolder path.
     */
    public static String getExtStoragePublicDir(String TECH_ID, String subFolder) {
        // No mount check and no folder creation here, so the returned path may not exist.
        File path = Environment.getExternalStoragePublicDirectory(TECH_ID);
        return applySubfolder (path.getAbsolutePath(), subFolder);
    }


    /**
     * Get standard PICTURES folder in external storage.
     *
     * @param autoCreate true - make folder if not exists.
     * @param subFolder sub folder to apply.
     * @return subfolder path
     */
    public static String getExtStorageDirPictures(Boolean autoCreate, String subFolder) {
        String sFolder = getExtStoragePublicDir(Environment.DIRECTORY_PICTURES, subFolder);
        // The result of folderCreate is ignored, so the path is returned even if creation failed.
        if (autoCreate && ! folderExists(sFolder))  {
            folderCreate(sFolder);
        }
        return sFolder;
    }

    /**
     * Get standard MUSIC folder in external storage.
     *
     * @param autoCreate true - make folder if not exists.
     * @param subFolder sub folder to apply.
     * @return subfolder path
     */
    public static String getExtStorageDirMusic(Boolean autoCreate, String subFolder) {
        String sFolder = getExtStoragePublicDir(Environment.DIRECTORY_MUSIC, subFolder);
        // As for PICTURES, a creation failure is not reported.
        if (autoCreate && ! folderExists(sFolder))  {
            folderCreate(sFolder);
        }
        return sFolder;
    }

    /**
     * Get standard DOWNLOADS folder in external storage.
     *
     * @param autoCreate true - make folder if not exists.
     * @param subFolder sub folder to apply.
     * @return subfolder path
     */
    public static String getExtStorageDirDownloads(Boolean autoCreate, String subFolder) {
        String sFolder = getExtStoragePublicDir(Environment.DIRECTORY_DOWNLOADS, subFolder);
        // As for PICTURES, a creation failure is not reported.
        if (autoCreate && ! folderExists(sFolder))  {
            folderCreate(sFolder);
        }
        return sFolder;
    }


    /**
     * Get standard MOVIES folder in external storage.
     *
     * @param autoCreate true - make folder if not exists.
     * @param subFolder sub folder to apply.
     * @return subfolder path
     */
    public static String getExtStorageDirMovies(Boolean autoCreate, String subFolder) {
        String sFolder = getExtStoragePublicDir(Environment.DIRECTORY_MOVIES, subFolder);
        // As for PICTURES, a creation failure is not reported.
        if (autoCreate && ! folderExists(sFolder))  {
            folderCreate(sFolder);
        }
        return sFolder;
    }

    /**
     * Get standard RINGTONES folder in external storage.
     *
     * @param autoCreate true - make folder if not exists.
     * @param subFolder  sub folder to apply.
     * @return subfolder path
     */
    public static String getExtStorageDirRingtones(Boolean autoCreate, String subFolder) {
        String sFolder = getExtStoragePublicDir(Environment.DIRECTORY_RINGTONES, subFolder);
        // As for PICTURES, a creation failure is not reported.
        if (autoCreate && ! folderExists(sFolder))  {
            folderCreate(sFolder);
        }
        return sFolder;
    }
}

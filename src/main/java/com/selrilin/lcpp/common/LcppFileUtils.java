package com.selrilin.lcpp.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class LcppFileUtils {

  /**
   * For example, ("/src/Foo.XML", "out") gives "out/foo.htm" on a system that uses '/'.
   */
  public static String getHtmFileName(String sourceFileName, String targetDir) {
    // Remove the extensions if there are any, and the directory.
    String contentId = getContentId(sourceFileName);

    // Add the new extension
    return targetDir + File.separator + contentId + ".htm";
  }

  public static String getTocFileName(String sourceFileName, String targetDir) {
    // Remove the extensions if there are any, and the directory.
    String contentId = getContentId(sourceFileName);

    // Add the new extension
    return targetDir + File.separator + contentId + ".toc.txt";
  }

  public static String getTruncatedHtmlFileName(String sourceFileName, String targetDir) {
    // Remove the extensions if there are any, and the directory.
    String contentId = getContentId(sourceFileName);

    // Add the new extension
    return targetDir + File.separator + contentId + "_truncated.htm";
  }

  /**
   * The "adam" test is case-sensitive and matches anywhere in the path. For example,
   * "/data/adam/Gray/gray.xml" gives "gray-gray", and such a path must have a parent directory.
   * Otherwise only the last extension goes: "Foo.Bar.html" gives "foo.bar".
   */
  public static String getContentId(String sourceFileName) {
    if ( sourceFileName.contains("adam") && sourceFileName.endsWith(".xml") ) {
      // For the ADam files we don't want the file names to conflict. For instance,
      // a file "gray.xml" would conflict with the index file named "Gray.xml'.
      // We don't hit this problem with the individual HTML files because they have prefixes
      // like "Gray_".
      // Instead of trying to hack the file names, the file names are prefixed
      // with the parent directory name.
      String parentDirName = new File(sourceFileName).getParentFile().getName();
      // Concatenate (dir)-(filename) and force lower case.
      return (parentDirName + "-" + FilenameUtils.getBaseName(sourceFileName)).toLowerCase();
    }
    else {
      return FilenameUtils.getBaseName(sourceFileName).toLowerCase();
    }
  }
  
  /**
   * Returns the parent as an absolute path, or "" for a bare file name.
   */
  public static String getDirectoryName(String fileName) {
    File parentDir = new File(fileName).getParentFile();
    if ( parentDir == null ) {
      return "";
    }
    return parentDir.getAbsolutePath();
  }

  /**
   * Source and target share the content id and suffix. FileUtils.copyFile throws if the source is
   * missing.
   */
  public static void copyFile(String sourceDir, String targetDir, String contentId, String suffix)
      throws Exception {
    String sourceFileName = sourceDir + File.separator + contentId + suffix;
    String targetFileName = targetDir + File.separator + contentId + suffix;
    FileUtils.copyFile(new File(sourceFileName), new File(targetFileName));
  }

  /**
   * Only the directory is cleaned; the file name is kept. For example, "/a b/c,d/x y.txt" gives
   * "/ab/cd/x y.txt". The file must have a parent.
   */
  public static String removeSpacesAndPunctuationFromDirectory(File file) {
    String directoryName = file.getParent();
    directoryName = directoryName.replaceAll(" ","")
                                 .replaceAll(",","")
                                 .replaceAll("'","")
                                 .replaceAll(":","")
                                 .replaceAll("&#34;","")
                                 .replaceAll("\"","");
    String fileName = file.getName();
    return FilenameUtils.concat(directoryName, fileName);
  }

  public static CharSequence readAsUTF8(String filename) throws IOException {
    return readAsUTF8(new File(filename));
  }

  public static CharSequence readAsUTF8(File f) throws IOException {
    // The buffer is sized to the file length. An empty file returns an empty sequence.
    int sz = (int)f.length();
    byte[] b = new byte[sz];
    StringBuilder retVal = new StringBuilder(sz);
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(f);
      // The bytes are decoded once they are all read, so no character is split between reads.
      int off = 0;
      while ( fis.available() > 0 && off < b.length ) {
        int rd = fis.read(b, off, b.length - off);
        if ( rd > 0 ) {
          off += rd;
        }
      }
      retVal.append(new String(b,0,off,"UTF-8"));
    }
    finally {
      // The stream is closed even when a read throws, and errors from closing are ignored.
      IOUtils.closeQuietly(fis);
    }
    return retVal;
  }
}

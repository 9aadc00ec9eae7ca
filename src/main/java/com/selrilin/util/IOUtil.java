package com.selrilin.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.log4j.Logger;

/**
 * Utility class for dealing with common IO tasks.
 */
public class IOUtil {
  private static final Logger LOGGER = Logger.getLogger(IOUtil.class);

  /**
   * Convenience method that wraps common use case for filesystem IO.
   * 
   * @param fileName to get the contents of.
   * @param charSet
   * @return string representing the text contents of the file.
   * @throws IOException if there is a problem reading the file.
   */
  public static String getFile(String fileName, String charSet) throws IOException {
    File file = new File(fileName);
    if (!file.exists()) {
      throw new IOException("Can't find file " + fileName);
    } 
    StringBuffer buffer = new StringBuffer((int)file.length());
    FileInputStream fis = new FileInputStream(file);
    InputStreamReader fr = new InputStreamReader(fis);
    try {
      if (charSet != null) {
        try {
          fr = new InputStreamReader(fis, charSet);
        } catch (UnsupportedEncodingException ue) {
          LOGGER.error(
              "Using default jre behaviour of StreamDecoder because of unsupported "
                            + "input charSet:" + charSet, ue);
          fr = new InputStreamReader(fis);
        }
      } 
      BufferedReader br = new BufferedReader(fr);
      String lineSeparator = System.getProperty("line.separator");
      try {
        String line;
        while ((line = br.readLine()) != null) {
          buffer.append(line).append(lineSeparator);
        }
      } finally {
        close(br);
      }
    } finally {
      close(fr);
    } 
    return buffer.toString();
  }

  /**
   * Closes the given resource if not null; exceptions are logged, not thrown.
   *
   * @param resource to close, can be {@code null}.
   */
  public static void close(Closeable resource) {
      if (resource == null) {
          return;
      }

      try {
          resource.close();
      }
      catch (Exception e) {
          LOGGER.warn("error closing resource", e);
      }
  }

  /**
   * Convenience method for common but annoying boilerplate for turning a Reader
   * into a String.
   * 
   * @param reader to obtain {@link String} represntation from
   * @return a string representing the reader output
   */
  public static String readerToString(Reader reader) {
    try {
      StringBuffer sb = new StringBuffer();
      char[] buf = new char[1024];
      int n;
      while ((n = reader.read(buf)) > 0) {
        sb.append(buf, 0, n);
      }
      return sb.toString();
    } catch (IOException e) {
      throw new RuntimeException("Couldn't read from reader", e);
    }
  }

  /**
   * Reads a filename and returns a list of lines, read as UTF-8.
   * 
   * @param fname
   *          to read the contents of
   * @param ignoreMode
   *          0 {@code: normal}, 1 {@code:ignore blank lines},
   *          2 {@code:ignore comment lines and blanks lines}
   * @return a {@link List} representing the data from the the fname
   * @throws IOException
   *           if there is a problem reading the file
   */
  public static List<String> readFileLinesAsUTF8(String fname, int ignoreMode)
      throws IOException {
    List<String> retVal = new LinkedList<String>();
    FileInputStream fis = null;
    InputStreamReader isr = null;
    BufferedReader br = null;
    try {
      fis = new FileInputStream(fname);
      isr = new InputStreamReader(fis, "UTF-8");
      br = new BufferedReader(isr);
      while (br.ready()) {
        String l = br.readLine();
        if (ignoreMode == 0) {
          retVal.add(l);
        } else if (ignoreMode == 1) {
          if (l != null && l.length() > 0) {
            retVal.add(l);
          }
        } else if (ignoreMode == 2) {
          if (l != null && l.length() > 0 && (l.charAt(0) != '#')) {
            retVal.add(l);
          }
        }
      }
    } finally {
        close(br);
        close(isr);
        close(fis);
    }
    return retVal;
  }

  private IOUtil() {
  }

  /**
   * Recurse through the directories, generate as list of only 'leaf nodes' that match the supplied
   * fileFilter. If a null filefilter is supplied all files are returned.
   * 
   * @param dir
   *          to start from
   * @param filter
   * @param out
   * @param depth
   */
  public static void recurseListFiles(File dir, FileFilter filter, Collection<File> out, int depth) {
    if (depth < 0 || out == null || dir == null) {
      return;
    }
    File[] sub;
    if (filter == null) {
      sub = dir.listFiles();
    } else {
      sub = dir.listFiles(filter);
    }
    if (sub != null && sub.length > 0) {
      for (final File f : sub) {
        if (f.isDirectory()) {
          recurseListFiles(f, filter, out, depth - 1);
        } else if (f.isFile()) {
          out.add(f);
        }
      }
    }
  }

  public static byte[] serialize(Object value) {
    try {
	    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(1024);
	    try {
	      ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
	      try {
	        objectStream.writeObject(value);
	        return byteStream.toByteArray();
	      } finally {
	        close(objectStream);
	      }
	    } finally {
	      close(byteStream);
	    }
    } catch (IOException e) {
    	throw new RuntimeException("Couldn't serialize object",e);
    }
  }
  
  public static Object deserialize(byte[] bytes) {
    try {
	    InputStream stream = new ByteArrayInputStream(bytes);
	    try {
	      ObjectInputStream objectStream = new ObjectInputStream(stream);
	      try {
	        return objectStream.readObject();
	      } finally {
	        close(objectStream);
	      }
	    } finally {
	      close(stream);
	    }
    } catch (IOException e) {
    	throw new RuntimeException("Couldn't deserialize object",e);
    } catch (ClassNotFoundException e) {
    	throw new RuntimeException("Couldn't find class of serialized object",e);
    }    
  }
  
  public static byte[] compress(byte[] bytes) {
    try {
      ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
      try {
        DeflaterOutputStream compressor = new DeflaterOutputStream(output);
        try {
          compressor.write(bytes, 0, bytes.length);
          compressor.finish();
          return output.toByteArray();
        } finally {
          close(compressor);
        }
      } finally {
        close(output);
      }
    } catch (IOException e) {
      throw new RuntimeException("Couldn't compress object", e);
    }
  }

  public static byte[] decompress(byte[] compressedBytes) {
    try {
      InputStream input = new ByteArrayInputStream(compressedBytes);
      try {
        InflaterInputStream decompressor = new InflaterInputStream(input);
        try {
          ByteArrayOutputStream output = new ByteArrayOutputStream();
          try {
            byte[] buffer = new byte[1024];
            int bytesRead;
            do {
              bytesRead = decompressor.read(buffer);
              if (bytesRead == -1) {
                return output.toByteArray();
              }
              output.write(buffer, 0, bytesRead);
            } while (true);
          } finally {
            close(output);
          }
        } finally {
          close(decompressor);
        }
      } finally {
        close(input);
      }
    } catch (IOException e) {
      throw new RuntimeException("Couldn't decompress object", e);
    }
  }


  public static void main(String[] args) {
    try {
      final File dir = new File(args[0]);
      List<File> files = new LinkedList<File>();
      recurseListFiles(dir, new FileFilter() {
        @Override
        public boolean accept(File f) {
          return f.isDirectory() || f.getAbsolutePath().contains("jpg");
        }
      }, files, Integer.parseInt(args[1]));
      for (File f : files) {
        System.out.println(f.getAbsolutePath());
      }
    } catch (Throwable t) {
      System.err.println("Caught a " + t.getMessage());
    }
  }
}

/*
 * Holds the file names of checkbox and radio button images kept as class resources, and copies
 * four of them into a "pdf" folder under the system temp directory so they can be referred to by
 * file path. checkImages must have run before paths from getPathName point to real files; getURL
 * reads the resources directly instead.
 */
package gew.pdf.fop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import xcnf.core.Global;

public final class Images {

    // Image file names
    public final static String CHECKBOX = "checkbox.jpg";
    public final static String CHECKBOX_SELECTED = "checkbox_selected.jpg";
    public final static String RADIOBUTTON = "radiobutton.jpg";
    public final static String RADIOBUTTON_SELECTED = "radiobutton_selected.jpg";

    public final static String CHECKBOX2 = "checkbox2.jpg";
    public final static String CHECKBOX2_SELECTED = "checkbox2_selected.jpg";


    // Images copied to the temporary folder
    private static final String[] IMAGE_FILES = { CHECKBOX, CHECKBOX_SELECTED, RADIOBUTTON, RADIOBUTTON_SELECTED };

    // Folder in which the images are stored
    private static final String TMP_FOLDER = new File(System.getProperty("java.io.tmpdir"), "pdf").getPath() + File.separator;

    private Images() {
    }

    /**
     * Reads straight from the class resources, independent of the temporary copy.
     */
    public static URL getURL(String fileName) {
        return Images.class.getResource(fileName);
    }

    /**
     * Copies the image files from the class resources into a common temporary folder if they are not all there yet.
     */
    public static void checkImages() {
        File tmpdir = new File(TMP_FOLDER);
        // mkdir creates only the last level; the check below skips all copying if the folder still
        // does not exist.
        if (!tmpdir.isDirectory()) {
            tmpdir.mkdir();
        }
        if (tmpdir.isDirectory()) {
            File[] entriesImages = tmpdir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String fileName) {
                    for (String image : IMAGE_FILES) {
                        if (fileName.equals(image)) {
                            return true;
                        }
                    }
                    return false;
                }
            });

            // listFiles gives null on an I/O error; that, or fewer than four matching names, makes
            // all four files be copied again, overwriting any already there.
            if ((entriesImages == null) || (entriesImages.length < IMAGE_FILES.length)) {
                for (String image : IMAGE_FILES) {
                    URL imageURL = Images.class.getResource(image);
                    if (imageURL == null) {
                        Global.err("Can't open image: " + image);
                        // A missing resource or a failed copy logs the problem and returns,
                        // leaving the later files uncopied until the next call.
                        return;
                    }

                    File imageFile = new File(tmpdir, image);
                    try (InputStream inputStream = imageURL.openStream();
                            FileOutputStream out = new FileOutputStream(imageFile)) {
                        byte[] buffer = new byte[4096]; // buffersize
                        int len;
                        while ((len = inputStream.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                    } catch (IOException exc) {
                        Global.err("Can't copy image file: ", exc);
                        return;
                    }
                }
            }
        }
    }

    /**
     * TMP_FOLDER already ends with a separator, so the name is appended directly; the file exists
     * only after checkImages succeeded.
     */
    public static String getPathName(String fileName) {
        return (TMP_FOLDER + fileName);
    }

}

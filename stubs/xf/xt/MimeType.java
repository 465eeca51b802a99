// Stand-in for the maker's xf.xt MimeType (not the maker's code): the MIME types the project names.
package xf.xt;

public final class MimeType {

    public static final MimeType IMAGE_JPEG = new MimeType("image/jpeg");
    public static final MimeType IMAGE_GIF = new MimeType("image/gif");
    public static final MimeType APPLICATION_PDF = new MimeType("application/pdf");
    public static final MimeType TEXT_HTML = new MimeType("text/html");
    public static final MimeType TEXT_PLAIN = new MimeType("text/plain");
    public static final MimeType MULTIPART_FORMDATA = new MimeType("multipart/form-data");

    private final String name;

    private MimeType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

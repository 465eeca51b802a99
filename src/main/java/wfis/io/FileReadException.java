/*
 * Signals unreadable CSV input: header mismatches, or end of data before a value.
 */
package wfis.io;

import xcnf.basicPackage.UserErrorException;

public final class FileReadException extends UserErrorException {

    private static final long serialVersionUID = 1L;

    public FileReadException(String msg) {
        super(msg);
    }

}

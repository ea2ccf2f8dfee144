/*
 * Checked exception without a message, thrown when uploadPhoto fails.
 */
package cyratia.facebook.instant;

public class UploadException extends Exception {

}

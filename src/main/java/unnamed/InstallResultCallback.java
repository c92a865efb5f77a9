package unnamed;

/**
 * Receives profile install result codes. TaskWrapper reads data as a Throwable for codes 6 to 8.
 */
public interface InstallResultCallback {

    void onResultCode(int code, Object data);

    void onCompressed();
}

/*
 * Immutable pair of an opened camera handle and its session token, reported as a successful open
 * result with value-style equality and hashing.
 */
package unnamed;

public final class CameraSuccessResult implements CameraOpenResult {

    public final CameraHandle activeCamera;
    public final SessionToken token;

    public CameraSuccessResult(CameraHandle activeCamera, SessionToken token) {
        super();
        this.activeCamera = activeCamera;
        this.token = token;
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes as 31 * camera hash + token hash; for example, hashes 2 and 5
        // give 67.
        var result = this.activeCamera.hashCode() * 31;
        return result + this.token.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CameraSuccessResult) {
                CameraSuccessResult that = (CameraSuccessResult) other;
                // The camera is compared by reference, while the token is compared with equals.
                if (this.activeCamera == that.activeCamera && this.token.equals(that.token)) {
                    return true;
                }

                return false;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final String toString() {
        return "Success(activeCamera=" + this.activeCamera + ", token=" + this.token + ')';
    }
}

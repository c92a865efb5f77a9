/*
 * Parcelable sign-in request holding a version, an Android account, a request type and a Google
 * sign-in account. The three-argument constructor fixes the version at 2. writeToParcel writes the
 * fields under ids 1 to 4 inside one object block, and CREATOR is a SignInRequestCreator.
 */
package unnamed;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Request object for sign in.
 */
public final class SignInRequest extends ParcelableBase {
  public static final Parcelable.Creator<SignInRequest> CREATOR = new SignInRequestCreator();

  public final int version;
  public final Account account;
  public final int requestType;
  public final GoogleSignInAccount signInAccount;

  public SignInRequest(int version, Account account, int requestType, GoogleSignInAccount googleSignInAccount) {
    this.version = version;
    this.account = account;
    this.requestType = requestType;
    this.signInAccount = googleSignInAccount;
  }

  public SignInRequest(Account account, int requestType, GoogleSignInAccount googleSignInAccount) {
    this(2, account, requestType, googleSignInAccount);
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int start = ParcelWriter.beginObject(parcel, 20293);
    // Each int field gets an explicit header with id and size 4 right before its raw writeInt, so
    // header and value must stay adjacent. The parcelable fields pass their ids to writeParcelable
    // instead.
    ParcelWriter.writeHeader(parcel, 1, 4);
    parcel.writeInt(this.version);
    ParcelWriter.writeParcelable(parcel, 2, this.account, flags);
    ParcelWriter.writeHeader(parcel, 3, 4);
    parcel.writeInt(this.requestType);
    ParcelWriter.writeParcelable(parcel, 4, this.signInAccount, flags);
    // finishObject needs the start position returned by beginObject, so every field write must sit
    // between these two calls.
    ParcelWriter.finishObject(parcel, start);
  }
}

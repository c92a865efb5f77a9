/*
 * Key factory for its own encoded key classes. A PKCS#8 spec becomes an EncodedPrivateKey and an
 * X.509 spec becomes an EncodedPublicKey, while the KeyInfoConverter methods wrap already-parsed
 * key data directly. engineGetKeySpec goes the other way, using each key's getEncoded bytes, and
 * engineTranslateKey accepts only the two own key classes.
 */
package unnamed;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class PublicPrivateKeyFactory
    extends KeyFactorySpi
    implements KeyInfoConverter
{
    @Override
    public final PublicKey generatePublic(PublicKeyData keyInfo) throws IOException
    {
        return new EncodedPublicKey(keyInfo);
    }
    
    @Override
    public final PrivateKey generatePrivate(PrivateKeyData keyInfo) throws IOException
    {
        return new EncodedPrivateKey(keyInfo);
    }

    @Override
    public final PrivateKey engineGeneratePrivate(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        // Only PKCS#8 specs are handled here; any other spec type reaches the throw below, with
        // its class named in the message.
        if (keySpec instanceof PKCS8EncodedKeySpec)
        {
            byte[] encoded = ((PKCS8EncodedKeySpec)keySpec).getEncoded();
            try
            {
                PrivateKeyData info = PrivateKeyData.from(EncodableValue.fromBytes(encoded));
                return new EncodedPrivateKey(info);
            }
            catch (Exception e)
            {
                // A parse failure is passed to KeySpecErrors.report. If that call returns
                // normally, the method returns null instead of a key.
                KeySpecErrors.report(e);
                return null;
            }
        }

        throw new InvalidKeySpecException("Unsupported key specification: "
            + keySpec.getClass() + ".");
    }

    @Override
    public final PublicKey engineGeneratePublic(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        // Non-X.509 specs do not throw here, unlike the private-key path. They go to reportSpec,
        // and if that returns, the method ends with null.
        if (keySpec instanceof X509EncodedKeySpec)
        {
            byte[] encoded = ((X509EncodedKeySpec)keySpec).getEncoded();
            try
            {
                PublicKeyData info = PublicKeyData.from(encoded);
                return new EncodedPublicKey(info);
            }
            catch (Exception e)
            {
                KeySpecErrors.report(e);
            }
        } else {
            KeySpecErrors.reportSpec(keySpec, "Unknown key specification: ");
        }

        return null;
    }

    @Override
    public final KeySpec engineGetKeySpec(
        Key key,
        Class keySpec)
        throws InvalidKeySpecException
    {
        // A known key type asked for a spec class it cannot supply falls through to the final
        // "Unknown key specification" exception. An unknown key type throws straight away.
        if (key instanceof EncodedPrivateKey)
        {
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec))
            {
                return new PKCS8EncodedKeySpec(key.getEncoded());
            }
        }
        else if (key instanceof EncodedPublicKey)
        {
            if (X509EncodedKeySpec.class.isAssignableFrom(keySpec))
            {
                return new X509EncodedKeySpec(key.getEncoded());
            }
        }
        else
        {
            throw new InvalidKeySpecException("Unsupported key type: "
                + key.getClass() + ".");
        }

        throw new InvalidKeySpecException(StringConcat.concat("Unknown key specification: ", keySpec, "."));
    }

    @Override
    public final Key engineTranslateKey(Key key)
        throws InvalidKeyException
    {
        // Keys of either own class are returned as the same object; any other class is rejected.
        if (key instanceof EncodedPrivateKey)
        {
            return key;
        }
        else if (key instanceof EncodedPublicKey)
        {
            return key;
        }

        throw new InvalidKeyException("Unsupported key type");
    }
}

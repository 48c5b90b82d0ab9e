/*
 * Caches the content hash of a 25-byte array taken at construction and uses it for hashCode and
 * getCertificateHash. Equality compares that hash first and only then fetches the other
 * CertificateWrapper's bytes through its remote wrapper, comparing them with getCertificateBytes;
 * subclasses supply those bytes.
 */
package unnamed;

import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class GoogleCertificateHash extends CertDataStub
{
	public final int hash;

	public GoogleCertificateHash(byte[] bytes)
	{
		Preconditions2.checkArgument(bytes.length == 25);
		// Hashed from the constructor argument, so getCertificateBytes must return equal content
		// for equals and hashCode to agree.
		this.hash = Arrays.hashCode(bytes);
	}

	public static byte[] toIsoBytes(String string)
	{
		try
		{
			return string.getBytes("ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new AssertionError(e);
		}
	}

	@Override
	public final int getCertificateHash()
	{
		return this.hash;
	}

	@Override
	public final RemoteObjectWrapper getWrapper()
	{
		return RemoteObjects.wrap(this.getCertificateBytes());
	}

	@Override
	public final boolean equals(Object object)
	{
		if (object != null && object instanceof CertificateWrapper)
		{
			try
			{
				CertificateWrapper certificateWrapper = (CertificateWrapper) object;
				if (certificateWrapper.getCertificateHash() != this.hash)
					return false;
				RemoteObjectWrapper wrapper = certificateWrapper.getWrapper();

				if (wrapper == null)
					return false;
				byte[] bytes = (byte[]) RemoteObjects.unwrap(wrapper);
				return Arrays.equals(this.getCertificateBytes(), bytes);
			}
			catch (RemoteException e)
			{
				// A remote failure is logged and treated as unequal, since equals cannot throw
				// RemoteException.
				Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
				return false;
			}
		}
		else
			return false;
	}

	@Override
	public final int hashCode()
	{
		return this.hash;
	}

	public abstract byte[] getCertificateBytes();
}

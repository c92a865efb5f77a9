/*
 * Predefined suite configurations: one constant for each pairing of level 2, 3 or 4 with key size
 * 128, 192 or 256, plus three flag variants at key size 256. Each instance carries a
 * SuiteParameters built from the level, the key size and two boolean flags, and exposes it through
 * the CipherConfig interface.
 */
package unnamed;

public class CipherSuite implements CipherConfig
{

	/**
	 * Plain constants set both flags false. The name gives key size, then level, so
	 * CONFIG_192_LEVEL3 passes level 3 and key size 192.
	 */
	public static final CipherSuite CONFIG_128_LEVEL2 = new CipherSuite("", 2, 128, false, false);
	public static final CipherSuite CONFIG_128_LEVEL3 = new CipherSuite("", 3, 128, false, false);
	public static final CipherSuite CONFIG_128_LEVEL4 = new CipherSuite("", 4, 128, false, false);
	public static final CipherSuite CONFIG_192_LEVEL2 = new CipherSuite("", 2, 192, false, false);
	public static final CipherSuite CONFIG_192_LEVEL3 = new CipherSuite("", 3, 192, false, false);
	public static final CipherSuite CONFIG_192_LEVEL4 = new CipherSuite("", 4, 192, false, false);
	public static final CipherSuite CONFIG_256_LEVEL2 = new CipherSuite("", 2, 256, false, false);
	public static final CipherSuite CONFIG_256_LEVEL3 = new CipherSuite("", 3, 256, false, false);
	public static final CipherSuite CONFIG_256_LEVEL4 = new CipherSuite("", 4, 256, false, false);
	/**
	 * Z-flag variants exist only at key size 256; they set the first flag, zFlag, to true and the
	 * second to false.
	 */
	public static final CipherSuite CONFIG_256_LEVEL2_ZFLAG = new CipherSuite("", 2, 256, true, false);
	public static final CipherSuite CONFIG_256_LEVEL3_ZFLAG = new CipherSuite("", 3, 256, true, false);
	public static final CipherSuite CONFIG_256_LEVEL4_ZFLAG = new CipherSuite("", 4, 256, true, false);
	/**
	 * Z1 variants set only the second flag, z1Flag, to true.
	 */
	public static final CipherSuite CONFIG_256_LEVEL2_Z1FLAG = new CipherSuite("", 2, 256, false, true);
	public static final CipherSuite CONFIG_256_LEVEL3_Z1FLAG = new CipherSuite("", 3, 256, false, true);
	public static final CipherSuite CONFIG_256_LEVEL4_Z1FLAG = new CipherSuite("", 4, 256, false, true);
	/**
	 * Variants with both flags true, again only at key size 256.
	 */
	public static final CipherSuite CONFIG_256_LEVEL2_BOTHFLAGS =
			new CipherSuite("", 2, 256, true, true);
	public static final CipherSuite CONFIG_256_LEVEL3_BOTHFLAGS =
			new CipherSuite("", 3, 256, true, true);
	public static final CipherSuite CONFIG_256_LEVEL4_BOTHFLAGS =
			new CipherSuite("", 4, 256, true, true);

	/**
	 * Holds level, symmetric key size, zFlag and z1Flag, in the same order as the constructor's
	 * arguments.
	 */
	public final SuiteParameters parameters;

	/**
	 * The arguments after the string map onto SuiteParameters in the same order: trustlevel,
	 * symkey, zFlag, z1Flag.
	 */
	public CipherSuite(String sup_D1, int trustlevel, int symkey, boolean zFlag, boolean z1Flag) {
		this.parameters = new SuiteParameters(trustlevel, symkey, zFlag, z1Flag);
	}
}

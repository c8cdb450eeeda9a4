/*
 * Checks that encrypt and decrypt round-trip a value, that checkEncription accepts a matching
 * pair, and that decrypt returns plain text unchanged.
 */
package art.library.utils.licence;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LicenceTest
{
	@Test
	void encryptThenDecryptGivesTheMessageAndPlainTextPassesThrough() throws Exception
	{
		String encrypted = Licence.encrypt("postgres-password");
		assertNotEquals("postgres-password", encrypted);
		assertEquals("postgres-password", Licence.decrypt(encrypted));
		assertTrue(Licence.checkEncription("postgres-password", encrypted));
		assertEquals("plain user", Licence.decrypt("plain user"));
	}
}

/*
 * Binds a licence to the machine it runs on, and hides configuration secrets with AES. getMessage
 * joins an application string with the output of OS commands that describe the hardware.
 * codeGeneration encrypts that into a request code, licenceGeneration encrypts a code a second
 * time, and hasLicence rebuilds both steps locally and compares the bytes with a stored licence.
 * encrypt and decrypt build the same key and IV, so equal inputs give equal Base64 text, and every
 * byte comparison here depends on that. decrypt(String) hands back its input when it cannot
 * decrypt it.
 */
package art.library.utils.licence;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Custom licence compile code
 */
public class Licence {

	/**
	 * Converts with the platform default charset; the other String overloads do the same, so the
	 * text and byte forms give matching results on one machine.
	 */
	public static String encrypt(String message) throws Exception {
		return encrypt(message.getBytes());
	}

	public static String encrypt(byte[] message) throws Exception {
		try {
			// A 16-byte key selects AES-128; decrypt builds the same bytes, and the two must stay
			// identical for decrypt to undo encrypt.
			byte[] key = new byte[] {
					'K',
					'E',
					'Y',
					'_',
					'P',
					'L',
					'A',
					'C',
					'E',
					'H',
					'O',
					'L',
					'D',
					'E',
					'R',
					'_'
			};
			SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The IV is a fresh array of the cipher's block size (16 bytes), built the same way in
			// decrypt, so both sides agree and the same message always encrypts to the same text.
			byte[] iv = new byte[cipher.getBlockSize()];
			IvParameterSpec ivParams = new IvParameterSpec(iv);

			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParams);
			// PKCS5 padding rounds up to the next whole block: a 20-byte message becomes 32 bytes,
			// and a 16-byte message also grows to 32.
			byte[] encrypted = cipher.doFinal(message);

			// The MIME encoder breaks lines every 76 characters with CRLF: 32 bytes encode to 44
			// characters on one line, while 64 bytes give 88 characters split as 76, CRLF, 12.
			// These breaks are part of the bytes that the check methods compare.
			String encryptedValue = new String(Base64.getMimeEncoder().encode(encrypted), StandardCharsets.UTF_8);
			return encryptedValue;
		} catch (Exception e) {
			// Any failure reaches the caller as a bare Exception carrying no message or cause.
			throw new Exception();
		}
	}

	public static String decrypt(String message) throws Exception {
		try {
			// If Base64 decoding or decryption fails, the input is returned unchanged, so a
			// configuration may hold either encrypted or plain values.
			return decrypt(message.getBytes());
		} catch (Exception e) {
			return message;
		}
	}

	public static String decrypt(byte[] message) throws Exception {
		try {
			// The MIME decoder skips the line breaks that encrypt inserts.
			byte[] encrypted = Base64.getMimeDecoder().decode(message);

			byte[] key = new byte[] {
					'K',
					'E',
					'Y',
					'_',
					'P',
					'L',
					'A',
					'C',
					'E',
					'H',
					'O',
					'L',
					'D',
					'E',
					'R',
					'_'
			};
			SecretKeySpec secretKey = new SecretKeySpec(key, "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] ivByte = new byte[cipher.getBlockSize()];

			IvParameterSpec ivParamsSpec = new IvParameterSpec(ivByte);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParamsSpec);

			// Decodes with the platform default charset, mirroring getBytes() in encrypt(String).
			String decrypted = new String(cipher.doFinal(encrypted));

			return decrypted;
		} catch (Exception e) {
			throw new Exception();
		}
	}

	public static boolean checkEncription(String messageDecrypted, File file) throws Exception {
		return checkEncription(messageDecrypted.getBytes(), file);
	}

	public static boolean checkEncription(byte[] messageDecrypted, File file) throws Exception {
		try {
			// Reads the whole file into one buffer sized by its length with a single read; any
			// failure, including a missing file, yields false rather than an exception.
			byte[] data = new byte[(int) file.length()];
			FileInputStream fis = new FileInputStream(file);
			fis.read(data);
			fis.close();
			return checkEncription(messageDecrypted, data);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean checkEncription(String messageDecrypted, String messageEncrypted) throws Exception {
		return checkEncription(messageDecrypted.getBytes(), messageEncrypted.getBytes());
	}

	public static boolean checkEncription(byte[] messageDecrypted, byte[] messageEncrypted) throws Exception {
		try {
			// Re-encrypts the plain value and compares the bytes exactly, which works only because
			// encryption is repeatable; an extra trailing newline or changed line break in the
			// stored text makes the result false.
			return Arrays.equals(messageEncrypted, encrypt(messageDecrypted).getBytes());
		} catch (Exception e) {
			return false;
		}
	}

	public static String codeGeneration(String application) throws Exception {
		try {
			// The request code is encrypt(getMessage(application)), so it changes whenever the
			// command output gathered by getMessage changes.
			String message = getMessage(application);

			return Licence.encrypt(message);
		} catch (Exception e) {
			throw new Exception();
		}
	}

	public static String licenceGeneration(File file) throws Exception {
		try {
			byte[] data = new byte[(int) file.length()];
			FileInputStream fis = new FileInputStream(file);
			fis.read(data);
			fis.close();

			// The file bytes are decoded with the default charset before its text is encrypted.
			return licenceGeneration(new String(data));
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception();
		}
	}

	public static String licenceGeneration(String code) throws Exception {
		try {
			// A licence is the request code encrypted once more.
			return Licence.encrypt(code);
		} catch (Exception e) {
			throw new Exception();
		}
	}

	public static boolean hasLicence(String application, File fileEncrypted) throws Exception {
		// A missing file means no licence; read errors on an existing file propagate to the
		// caller.
		if (!fileEncrypted.exists())
			return false;

		byte[] data = new byte[(int) fileEncrypted.length()];
		FileInputStream fis = new FileInputStream(fileEncrypted);
		fis.read(data);
		fis.close();

		return hasLicence(application, data);
	}

	public static boolean hasLicence(String application, String encryptedMessage) throws Exception {
		return hasLicence(application, encryptedMessage.getBytes());
	}

	public static boolean hasLicence(String application, byte[] encryptedMessage) throws Exception {
		// Recomputes encrypt(encrypt(getMessage(application))), the chain that
		// licenceGeneration(codeGeneration(application)) produces, and compares it byte for byte
		// with the stored licence. The licence therefore matches only where the same commands
		// print the same output.
		return Arrays.equals(Licence.encrypt(Licence.encrypt(getMessage(application))).getBytes(), encryptedMessage);
	}

	private static String getMessage(String application) throws Exception {
		String message = application;

		// The branch is chosen by a substring of the lower-cased os.name property.
		String OS = System.getProperty("os.name").toLowerCase();
                if (OS.contains("windows")) {
                    try {
                    // Windows
                        message += "\n" + readValue("reg query HKLM\\SOFTWARE\\Microsoft\\Cryptography /v MachineGuid");
                        message += "\n" + readValue("wmic bios get serialnumber");
                        message += "\n" + readValue("wmic bios get name,serialnumber,version");
                        message += "\n" + readValue("wmic csproduct get name,identifyingnumber,uuid");
                        message += "\n" + readValue("wmic cpu get name,MaxClockSpeed");

                        // Removing every newline, carriage return, tab and space makes the Windows
                        // message independent of the column padding in the command output.
                        message = message.replaceAll("\n", "");
                        message = message.replaceAll("\r", "");
                        message = message.replaceAll("\t", "");
                        message = message.replaceAll(" ", "");
                    }
                    catch(Exception ex) {
                        // If any command throws, the stripping is skipped and the message keeps
                        // whatever was appended before the failure.
                        ex.printStackTrace();
                    }
		
                }
                else if (OS.contains("nix") || OS.contains("aix") || OS.contains("nux")) {
				// Linux
                    String[] cpuName = new String[] {"/bin/sh", "-c", "cat /proc/cpuinfo | grep \"model name\""};

                    // On Linux the gathered output keeps its line breaks and spaces.
                    message += "\n" + readValue("blkid | grep UUID=");
                    message += "\n" + readValue("cat /var/lib/dbus/machine-id");

                    message += "\n" + readValue("lscpu -e=cpu,node,core,maxmhz,minmhz");
                }
                else if (OS.contains("mac")) {
                    // Mac
                    message += readValue("sysctl -a | grep machdep.cpu");//model procesador

                }
                
		// For an OS matched by none of the branches, the message is just the application string.
		return message;
	}
        
	private static String readValue(String command) throws Exception {
		Process process = null;
		BufferedReader inStream = null;
		String result = "";
		// Only standard output is read. Each line is prefixed with a newline, so non-empty output
		// starts with one and a command that prints nothing adds an empty string.
		process = Runtime.getRuntime().exec(command);
		inStream = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = null;
		while ((line = inStream.readLine()) != null)
			result += "\n" + line;

		inStream.close();
		process.destroy();

		return result;
	}

	/**
	 * Works like readValue but takes the command as separate arguments, so they are not split on
	 * whitespace.
	 */
	private static String readScript(String... command) throws Exception {
		Process process = null;
		BufferedReader inStream = null;
		String result = "";

		process = Runtime.getRuntime().exec(command);

		inStream = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = null;
		while ((line = inStream.readLine()) != null)
			result += "\n" + line;

		inStream.close();
		process.destroy();

		return result;
	}
}

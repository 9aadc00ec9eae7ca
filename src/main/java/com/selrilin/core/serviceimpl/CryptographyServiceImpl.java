package com.selrilin.core.serviceimpl;

import com.selrilin.core.service.CryptographyService;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM under a key taken from the SHA-256 of the secret. Each result is a random IV followed
 * by the cipher text, in URL-safe Base64 without padding. A new Cipher is made for each call, so
 * one instance may be shared between threads.
 */
public class CryptographyServiceImpl implements CryptographyService
{
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private final SecureRandom random = new SecureRandom();

	@Override
	public String encrypt(String text, String secret)
	{
		try
		{
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(iv);
			Cipher cipher = cipher(Cipher.ENCRYPT_MODE, secret, iv);
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] out = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
			return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("Cannot encrypt", e);
		}
	}

	@Override
	public String decrypt(String hash, String secret)
	{
		try
		{
			byte[] in = Base64.getUrlDecoder().decode(hash);
			Cipher cipher = cipher(Cipher.DECRYPT_MODE, secret, java.util.Arrays.copyOf(in, IV_LENGTH));
			byte[] decrypted = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
			return new String(decrypted, StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalArgumentException("Cannot decrypt [" + hash + "]", e);
		}
	}

	private static Cipher cipher(int mode, String secret, byte[] iv) throws GeneralSecurityException
	{
		byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
		return cipher;
	}
}

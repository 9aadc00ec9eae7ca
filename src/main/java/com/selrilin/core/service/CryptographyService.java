package com.selrilin.core.service;

/**
 * Symmetric encryption of text under a secret. The results are safe to put in a URL.
 */
public interface CryptographyService
{
	String encrypt(String text, String secret);

	String decrypt(String hash, String secret);
}

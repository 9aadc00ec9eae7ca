package com.selrilin.core.service;

/**
 * Thrown when a service is asked for something it does not have.
 */
public class NotFoundException extends Exception
{
	private static final long serialVersionUID = 4174329385217846951L;

	public NotFoundException(String message)
	{
		super(message);
	}
}

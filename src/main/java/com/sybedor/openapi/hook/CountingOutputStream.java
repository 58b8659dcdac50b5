/*
 * An OutputStream whose single-byte write accepts and discards every byte.
 */
package com.sybedor.openapi.hook;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream{
	
	@Override
	public void write(int byt) throws IOException {
		
	}
}

/*
 * Checks that getAttachFile copies an upload's bytes into a file, returns null for a null upload,
 * and turns a failed transfer into an IllegalStateException.
 */
package com.github.velmeren.web.mvc.multipart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

public class MultipartFileUtilsTest {

	@Test
	public void attachFileHoldsTheUploadedContent() throws Exception {
		File stored = MultipartFileUtils.getAttachFile(new MockMultipartFile("file", "a.txt", "text/plain", "hello".getBytes("UTF-8")));
		try {
			assertEquals("hello", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
		} finally {
			// The stored file is left to the caller, so the test deletes it itself.
			stored.delete();
		}
		assertNull(MultipartFileUtils.getAttachFile(null));
	}

	@Test(expected = IllegalStateException.class)
	public void failedTransferThrows() {
		// Overriding transferTo to throw an IOException makes the copy fail; getAttachFile must
		// rethrow it unchecked as an IllegalStateException.
		MultipartFileUtils.getAttachFile(new MockMultipartFile("file", "a.txt", "text/plain", "hello".getBytes()) {
			@Override
			public void transferTo(File dest) throws IOException {
				throw new IOException("disk full");
			}
		});
	}
}

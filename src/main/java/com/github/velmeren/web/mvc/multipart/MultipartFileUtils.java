/*
 * Validates uploaded files through a chained builder and writes uploads to uniquely named files in
 * the system temp directory. validation() starts a builder; each reject method appends a field and
 * message ErrorWrapper when its check fails, and validate() throws
 * MultipartFileValidationException with all collected errors at once. Temp file names combine a
 * random UUID made once per class load with a counter shared across threads.
 */
package com.github.velmeren.web.mvc.multipart;

import com.github.velmeren.web.mvc.ErrorWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;
import org.springframework.web.multipart.MultipartFile;

public abstract class MultipartFileUtils {
	/**
	 * Generated once per class load, which keeps names from separate runs apart; dashes become
	 * underscores.
	 */
	private static final String UID = UUID.randomUUID().toString()
			.replace('-', '_');
	private static final AtomicInteger COUNTER = new AtomicInteger(0);

	public static final class MultipartFileValidation {
		List<ErrorWrapper> errors = new ArrayList<ErrorWrapper>();

		private MultipartFileValidation() {
		}

		public MultipartFileValidation rejectIfEmpty(MultipartFile attach,
				String field, String message) {
			Assert.notNull(errors, "Errors object must not be null");
			if (attach == null || attach.isEmpty()) {
				errors.add(new ErrorWrapper(field, message));
			}
			return this;
		}

		public MultipartFileValidation rejectIfNotSuffixWith(
				MultipartFile attach, String[] suffixs, String field,
				String message) {
			// Skips the check when there is no file or no suffix list, so a null upload passes;
			// matching is case-insensitive, e.g. "a.PNG" matches ".png".
			if (attach == null || suffixs == null || suffixs.length == 0) {
				return this;
			}
			String name = attach.getOriginalFilename();
			boolean matched = false;
			for (String suffix : suffixs) {
				if (StringUtils.endsWithIgnoreCase(name, suffix)) {
					matched = true;
					break;
				}
			}
			if (!matched) {
				errors.add(new ErrorWrapper(field, message));
			}
			return this;
		}

		public MultipartFileValidation rejectIfBigThan(MultipartFile attach,
				long size, String field, String message) {
			if (attach == null) {
				return this;
			}
			// Strictly greater, so a file exactly size bytes long passes.
			if (attach.getSize() > size) {
				errors.add(new ErrorWrapper(field, message));
			}
			return this;
		}

		public MultipartFileValidation rejectIfFalse(Boolean flag, String field,
				String message) {
			// A null flag is not treated as false and adds no error.
			if (Boolean.FALSE.equals(flag)) {
				errors.add(new ErrorWrapper(field, message));
			}
			return this;
		}

		public void validate() {
			if (errors.size() > 0) {
				throw new MultipartFileValidationException(errors);
			}
		}
	}

	public static MultipartFileValidation validation() {
		return new MultipartFileValidation();
	}

	public static File getAttachFile(MultipartFile attach) {
		if (attach == null) {
			return null;
		}
		File tempDir = new File(System.getProperty("java.io.tmpdir"));
		String tempFileName = String.format("upload_%s_%s.tmp", UID,
				getUniqueId());
		File dest = new File(tempDir, tempFileName);
		try {
			// Writes the upload to dest; failures are rethrown unchecked with the target path in
			// the message.
			attach.transferTo(dest);
		} catch (IllegalStateException | IOException e) {
			throw new IllegalStateException("Cannot store the upload in " + dest, e);
		}
		return dest;
	}

	public static String getAttachFileName(MultipartFile attach) {
		if (attach == null) {
			return null;
		}
		return attach.getOriginalFilename();
	}

	private static String getUniqueId() {
		final int limit = 100000000;
		int current = COUNTER.getAndIncrement();
		String id = Integer.toString(current);

		// If you are creating beyond 99.999M ids, you gotta change this
		if (current < limit)
			id = ("00000000" + id).substring(id.length());

		return id;
	}
}

/*
 * Spring MVC controller driven by the example webapp tests: it hands a bound Pager and a fixed
 * item list to the list view, validates and stores uploads, wraps an AJAX computation in a Result,
 * and answers a call counter on several URLs so that caching filters can be observed. The one
 * AtomicInteger is shared by count and fragment, so a call to either one raises it.
 */
package com.github.velmeren.example;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

import com.github.velmeren.web.ajax.result.Result;
import com.github.velmeren.web.ajax.result.ResultRunner;
import com.github.velmeren.web.mvc.data.bind.Pager;
import com.github.velmeren.web.mvc.multipart.MultipartFileEditor;
import com.github.velmeren.web.mvc.multipart.MultipartFileUtils;
import com.github.velmeren.web.mvc.multipart.MultipartFileValidationException;

/**
 * The example webapp's controller (example/webapp).
 */
@Controller
public class ExampleController {

	/**
	 * Seven items: with a page size of 3 they make three pages, and the last page holds only item
	 * 7, as the list test expects.
	 */
	private static final List<String> ITEMS = Arrays.asList("item 1", "item 2", "item 3", "item 4", "item 5",
			"item 6", "item 7");

	private final AtomicInteger count = new AtomicInteger();

	/**
	 * The Pager argument is built from request parameters; for pager.offset=3&pager.size=3 the
	 * page shows first=3 max=3. The whole list goes to the view, and the view's pager tags pick
	 * out the items for the page.
	 */
	@GetMapping("/list")
	public String list(Pager pager, Model model) {
		model.addAttribute("pager", pager);
		model.addAttribute("items", ITEMS);
		return "list";
	}

	@InitBinder
	public void initBinder(WebDataBinder binder) {
		// Registers MultipartFileEditor for MultipartFile properties; the upload test shows a
		// plain text part named file then arriving as no file, which fails rejectIfEmpty.
		binder.registerCustomEditor(MultipartFile.class, new MultipartFileEditor());
	}

	@PostMapping("/upload")
	@ResponseBody
	public Object upload(Upload upload) throws IOException {
		MultipartFile file = upload.getFile();
		try {
			// Checks the file for emptiness, a .txt suffix and a limit of 1024 bytes; when
			// validate throws, the error list becomes the response body and nothing is stored.
			MultipartFileUtils.validation()
					.rejectIfEmpty(file, "file", "a file is required")
					.rejectIfNotSuffixWith(file, new String[] {".txt"}, "file", "only .txt files")
					.rejectIfBigThan(file, 1024, "file", "at most 1024 bytes")
					.validate();
		} catch (MultipartFileValidationException e) {
			return e.getAllErrors();
		}
		// The upload is copied to a stored file first, then read back as UTF-8 and prefixed with
		// the attach file name, so note.txt holding hello answers "note.txt: hello".
		File stored = MultipartFileUtils.getAttachFile(file);
		return MultipartFileUtils.getAttachFileName(file) + ": " + new String(Files.readAllBytes(stored.toPath()), "UTF-8");
	}

	@GetMapping("/ajax/double")
	@ResponseBody
	public Result doubled(@RequestParam String value) {
		// ResultRunner turns the lambda's value or exception into a Result: value=21 gives subject
		// 42, while value=x fails in Integer.valueOf, and that NumberFormatException becomes the
		// error.
		return ResultRunner.run(() -> Integer.valueOf(value) * 2);
	}

	/** Counts its calls, so a cached answer shows an old count. */
	@GetMapping({"/cached/count", "/uncached/count", "/headers", "/blank", "/fragment/part"})
	@ResponseBody
	public String count() {
		// One method serves five URLs, so each test compares two answers from one URL: equal
		// answers mean a filter served a cached copy, because a real call always raises the count.
		return "count " + count.incrementAndGet();
	}

	@GetMapping("/fragment")
	public String fragment(Model model) {
		// Puts a fresh count into the fragment view; the test expects the whole page to differ
		// between calls while the part from the fragment: marker onward stays the same.
		model.addAttribute("count", count.incrementAndGet());
		return "fragment";
	}

	/**
	 * Form-backing bean for uploads; its file property is filled by multipart binding through the
	 * editor registered above.
	 */
	public static class Upload {
		private MultipartFile file;

		public MultipartFile getFile() {
			return file;
		}

		public void setFile(MultipartFile file) {
			this.file = file;
		}
	}
}

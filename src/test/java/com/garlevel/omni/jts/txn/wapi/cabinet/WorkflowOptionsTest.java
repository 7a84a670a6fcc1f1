package com.garlevel.omni.jts.txn.wapi.cabinet;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Every registered workflow option answers from the PostgreSQL cabinet: src/test/resources/options/&lt;class&gt;.tsv holds,
 * a line each and in order, an option of that class, its request fields, the MainCode it must answer and a text its
 * reply must hold. ${Tag} in the fields is the value of that tag in an earlier reply of the same file. Fields that hold
 * their own SessionId (a utility's, logged on by a WMConnect line) are sent with it instead of the user's.
 */
class WorkflowOptionsTest
{
	static final Map<String, String> values = new HashMap<>();

	@BeforeAll
	static void startServer(@TempDir Path dir) throws Exception
	{
		WorkflowCabinetTest.work = dir;
		WorkflowCabinetTest.session = null;
		WorkflowCabinetTest.startServer();
	}

	@AfterAll
	static void stopServer() throws Exception
	{
		try {
			WorkflowCabinetTest.stopServer();
		} finally {
			WorkflowCabinetTest.session = null;
		}
	}

	static Stream<Arguments> options() throws Exception
	{
		List<Arguments> all = new ArrayList<>();
		try (Stream<Path> files = Files.list(Paths.get("src/test/resources/options")).sorted()) {
			for (Path f : (Iterable<Path>) files::iterator)
				for (String line : Files.readAllLines(f))
					if (!line.isBlank() && !line.startsWith("#")) {
						String[] c = (line + "\t\t\t").split("\t", -1);
						all.add(Arguments.of(f.getFileName() + " " + c[0], c[0], c[1], c[2], c[3]));
					}
		}
		return all.stream();
	}

	@ParameterizedTest(name = "{0}")
	@MethodSource("options")
	void optionAnswersFromTheDatabase(String name, String option, String fields, String code, String holds) throws Exception
	{
		String file = name.split(" ")[0];
		Matcher m = Pattern.compile("\\$\\{(\\w+)\\}").matcher(fields);
		StringBuilder b = new StringBuilder();
		while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(values.getOrDefault(file + m.group(1), "")));
		String f = m.appendTail(b).toString(), reply = f.contains("<SessionId>") ? WorkflowCabinetTest.call("<" + option + "_Input><Option>"
				+ option + "</Option><EngineName>omnicab</EngineName>" + f + "</" + option + "_Input>") : WorkflowCabinetTest.option(option, f);
		Map<String, String> first = new HashMap<>();
		for (Matcher t = Pattern.compile("<(\\w+)>([^<]+)</\\1>").matcher(reply); t.find();)
			first.putIfAbsent(file + t.group(1), t.group(2));
		values.putAll(first);
		assertEquals(code, WorkflowCabinetTest.value(reply, "MainCode"), reply);
		assertTrue(reply.contains(holds), reply);
	}
}

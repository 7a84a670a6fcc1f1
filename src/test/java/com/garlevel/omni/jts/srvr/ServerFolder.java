package com.garlevel.omni.jts.srvr;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** Copies a working folder (such as 011_jts/server) for a test to start a program in. */
public class ServerFolder
{
	public static void copyTree(Path from, Path to) throws IOException
	{
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target);
			}
		}
	}
}

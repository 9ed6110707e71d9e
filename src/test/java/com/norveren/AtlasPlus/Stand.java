package com.norveren.AtlasPlus;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

/** Reads the stand-in's data file, so the tests know what the stand-in answers. */
public class Stand {
    public static List<String[]> rows(String kind) {
        try {
            return Files.readAllLines(Path.of("stubs/site/site.tsv")).stream().map(l -> l.split("\t"))
                    .filter(f -> f[0].equals(kind)).collect(Collectors.toList());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static List<String> quotes() {
        return rows("quote").stream().map(f -> f[1]).collect(Collectors.toList());
    }

    /** Whether the text is the sentence part ("sentence-source") of one of the stand-in's quotes. */
    public static boolean isSentence(CharSequence text) {
        return quotes().stream().anyMatch(q -> text.toString().equals(q.substring(0, q.lastIndexOf('-'))));
    }

    /** The titles of the posts of a category (pixiv, anime, manga or another word), in the file's order. */
    public static List<String> titles(String category) {
        return rows("post").stream().filter(f -> f[2].equals(category)).map(f -> f[4]).collect(Collectors.toList());
    }

    public static String setting(String name) {
        return rows(name).get(0)[1];
    }
}

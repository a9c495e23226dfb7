/*
 * Checks the JSON returned by CoreNLPFunction.process. Each test feeds in English text and parses
 * the output through the helper. It then asserts on the per-token annotations and the per-sentence
 * sentiment labels.
 */
package com.ixtarel.nlq;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CoreNLPFunctionTest {
    /**
     * Each call builds a fresh function and mapper, so the tests share no state. Output that is
     * not valid JSON fails the test with an IOException.
     */
    private JsonNode process(String text) throws IOException {
        return new ObjectMapper().readTree(new CoreNLPFunction().process(text));
    }

    @Test
    public void annotatesEachTokenOfEachSentence() throws IOException {
        JsonNode sentences = process("Barack Obama was born in Paris. He loves it.").get("sentences");
        assertEquals(2, sentences.size());
        JsonNode first = sentences.get(0).get("tokens");
        assertEquals("PERSON", first.get(0).get("ner").asText());
        // Token 5 is Paris, counting Barack, Obama, was, born, in, Paris from zero.
        assertEquals("CITY", first.get(5).get("ner").asText());
        // The period follows Paris with no space, so the after text for Paris is empty.
        assertEquals("", first.get(5).get("after").asText());
        JsonNode loves = sentences.get(1).get("tokens").get(1);
        // Token indices are one-based: loves is the second token, so its index is 2.
        assertEquals(2, loves.get("index").asInt());
        assertEquals("loves", loves.get("word").asText());
        assertEquals("love", loves.get("lemma").asText());
        assertEquals("VBZ", loves.get("pos").asText());
        assertEquals("O", loves.get("ner").asText());
        assertEquals("loves", loves.get("originalText").asText());
        assertEquals(" ", loves.get("after").asText());
    }

    @Test
    public void givesEachSentenceItsSentiment() throws IOException {
        JsonNode sentences = process("The service was awful. What a wonderful, beautiful day!").get("sentences");
        assertEquals("Negative", sentences.get(0).get("sentiment").asText());
        // The regex accepts either Positive or Very positive, so only the direction of the
        // sentiment is pinned.
        assertTrue(sentences.get(1).get("sentiment").asText().matches("(Very p|P)ositive"));
    }
}

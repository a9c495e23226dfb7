/*
 * Runs text through a Stanford CoreNLP pipeline and returns a JSON string listing each sentence's
 * tokens and its sentiment label. process builds and runs the pipeline, then hands the resulting
 * Annotation to a Jackson ObjectMapper whose module sends Annotation values to
 * AnnotationSerializer. That serializer walks sentences and tokens in document order and converts
 * each token with tokenToMap. A fresh pipeline and mapper are built on every call, so calls share
 * no state.
 */
package com.ixtarel.nlq;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.pipeline.Annotation;
import edu.stanford.nlp.pipeline.StanfordCoreNLP;
import edu.stanford.nlp.sentiment.SentimentCoreAnnotations;
import edu.stanford.nlp.util.CoreMap;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CoreNLPFunction {
    public String process(String input) {
        Properties props = new Properties();
        // Order matters: ssplit creates the sentence list the serializer loops over, lemma and
        // ner rely on the part-of-speech tags from pos, and sentiment reads the trees from parse.
        props.setProperty("annotators", "tokenize,ssplit,pos,lemma,ner,parse,sentiment");
        // The returned JSON is produced by the Jackson serializer below; nothing in process reads
        // this pipeline setting.
        props.setProperty("outputFormat", "json");
        StanfordCoreNLP pipeline = new StanfordCoreNLP(props);
        Annotation document = new Annotation(input);
        pipeline.annotate(document);
        // Kept as the fallback, so a serialization failure returns an empty string instead of
        // throwing.
        String json = "";
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            SimpleModule module = new SimpleModule("StanfordCoreNLPModule",
                    new Version(1, 0, 0, null, null, null));
            // Registering for Annotation.class makes writeValueAsString(document) use
            // AnnotationSerializer rather than bean introspection.
            module.addSerializer(Annotation.class, new AnnotationSerializer());
            objectMapper.registerModule(module);
            json = objectMapper.writeValueAsString(document);
        } catch (JsonProcessingException e) {
            // The error is only logged, and the caller still receives the initial value of json.
            System.err.println("Error while serializing annotation to JSON: " + e.getMessage());
        }
        return json;
    }

    private static class AnnotationSerializer extends JsonSerializer<Annotation> {
        @Override
        public void serialize(Annotation annotation, JsonGenerator jsonGenerator,
                              SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
            jsonGenerator.writeStartObject();
            jsonGenerator.writeFieldName("sentences");
            jsonGenerator.writeStartArray();
            // This list comes from ssplit; if it were absent, get would return null and the loop
            // would throw a NullPointerException.
            List<CoreMap> sentences = annotation.get(CoreAnnotations.SentencesAnnotation.class);
            for (CoreMap sentence : sentences) {
                jsonGenerator.writeStartObject();
                jsonGenerator.writeFieldName("tokens");
                jsonGenerator.writeStartArray();
                List<CoreLabel> tokens = sentence.get(CoreAnnotations.TokensAnnotation.class);
                for (CoreLabel token : tokens) {
                    Map<String, Object> tokenMap = tokenToMap(token);
                    // writeObject hands the map back to the mapper, which writes keys in insertion
                    // order; missing annotations come out as JSON null.
                    jsonGenerator.writeObject(tokenMap);
                }
                jsonGenerator.writeEndArray();
                jsonGenerator.writeFieldName("sentiment");
                // Written after the tokens array, so each sentence object has the shape
                // {"tokens":[...],"sentiment":label}.
                jsonGenerator.writeObject(sentence.get(SentimentCoreAnnotations.SentimentClass.class));
                jsonGenerator.writeEndObject();
            }
            jsonGenerator.writeEndArray();
            jsonGenerator.writeEndObject();
        }

        private Map<String, Object> tokenToMap(CoreMap token) {
            // LinkedHashMap keeps the put order below in the output, for example index before
            // word.
            Map<String, Object> tokenMap = new LinkedHashMap<String, Object>();
            // CoreNLP token indexes are 1-based, so the first token of each sentence gets 1.
            tokenMap.put("index", token.get(CoreAnnotations.IndexAnnotation.class));
            tokenMap.put("word", token.get(CoreAnnotations.TextAnnotation.class));
            tokenMap.put("lemma", token.get(CoreAnnotations.LemmaAnnotation.class));
            tokenMap.put("pos", token.get(CoreAnnotations.PartOfSpeechAnnotation.class));
            tokenMap.put("ner", token.get(CoreAnnotations.NamedEntityTagAnnotation.class));
            tokenMap.put("originalText", token.get(CoreAnnotations.OriginalTextAnnotation.class));
            // Holds the whitespace that follows the token, so joining originalText and after for
            // every token rebuilds the sentence text.
            tokenMap.put("after", token.get(CoreAnnotations.AfterAnnotation.class));
            return tokenMap;
        }
    }
}

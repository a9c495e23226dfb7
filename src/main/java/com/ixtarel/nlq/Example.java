/*
 * Joins the command-line arguments with spaces, runs them through CoreNLPFunction.process and
 * prints what it returns.
 */
package com.ixtarel.nlq;

public class Example {
    public static void main(String[] args) {
        System.out.println(new CoreNLPFunction().process(String.join(" ", args)));
    }
}

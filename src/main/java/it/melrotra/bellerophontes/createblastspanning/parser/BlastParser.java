package it.melrotra.bellerophontes.createblastspanning.parser;

/**
 * 
 * Parser interface for accomplish implementation of parsing different type of input m8 files 
 * 
 *
 */

public interface BlastParser {
}

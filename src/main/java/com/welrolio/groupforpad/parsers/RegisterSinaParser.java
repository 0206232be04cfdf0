package com.welrolio.groupforpad.parsers;

/**
 * The SMS registration text comes as a status reply: the instructions are in the message.
 */
public class RegisterSinaParser extends MessageParser {
}

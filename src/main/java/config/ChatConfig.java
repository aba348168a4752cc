package config;

/**
 * The help-desk chat settings that ChopApplication.getChatConfig hands out. The app sets none, so
 * it holds nothing yet.
 */
public class ChatConfig {
}

package app.chat;

/**
 * One tool offered to the model with a request. Requests are sent without tools for now: a
 * non-empty tool list fails in ChatRequest.toJson and AssistantUtils.buildSystemPrompt.
 */
public class ChatRequestTool {
}

package com.quaviro.starpic.event;

/**
 * EventBus事件. Carries a name and a result; neither is checked or interpreted here, handlers
 * compare them themselves.
 */
public class CommonEvents<T> {
    private String eventsName;
    private T eventsResult;

    public CommonEvents(String eventsName, T eventsResult) {
        this.eventsName = eventsName;
        this.eventsResult = eventsResult;
    }

    public String getEventsName() {
        return eventsName;
    }

    public T getEventsResult() {
        return eventsResult;
    }
}

/*
 * Generic Gson wrapper; the field response maps by name without an annotation, and count is not
 * kept.
 */
package com.gartario.musicplayer.Rest;

import java.util.List;

/**
 * A list answer of the VK API, {"response": {"count": N, "items": [...]}}, as friends.get and
 * groups.get give.
 */
public class ResponseListData<T> {
    private ItemsData<T> response;

    public List<T> getItems() {
        // Returns null instead of throwing when the response object is missing, which the list
        // fragments check.
        return response == null ? null : response.items;
    }

    private static class ItemsData<T> {
        private List<T> items;
    }
}

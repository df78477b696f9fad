/*
 * Contract for filtering items by search text and displaying the matches.
 */
package com.dalrora.behaviour;

import java.util.ArrayList;

public interface SearchBehaviour {

    <T> boolean performSearch(T t, String searchString);

    <T> void publishResult(ArrayList<T> filterResult);
}

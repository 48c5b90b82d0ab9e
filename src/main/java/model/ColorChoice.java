package model;

/**
 * One entry of the background choices: a colour (ColorOption) or the custom image entry
 * (EqualityMarker).
 */
public interface ColorChoice {
}

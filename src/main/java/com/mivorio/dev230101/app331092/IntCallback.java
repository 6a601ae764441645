/*
 * Single-method callback that hands an int, such as an adapter position, back to its caller.
 */
package com.mivorio.dev230101.app331092;

/**
 * Receives a position, such as the grid item that was tapped
 */
public interface IntCallback
{
  void handle(int value);
}

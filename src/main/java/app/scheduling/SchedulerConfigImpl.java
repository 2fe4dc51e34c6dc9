/*
 * Immutable value pairing a Clock with a map of ConfigKey settings. The constructor requires both
 * to be non-null, and equality, hashing and the text form are all derived from these two fields.
 */
package app.scheduling;

import time.Clock;
import config.ConfigKey;

import java.util.Map;

final class SchedulerConfigImpl extends SchedulerConfig {
  private final Clock clock;
  
  private final Map<ConfigKey, SchedulerConfig.ConfigValue> values;
  
  SchedulerConfigImpl(Clock clock, Map<ConfigKey, SchedulerConfig.ConfigValue> values) {
    if (clock != null) {
      this.clock = clock;
      if (values != null) {
        this.values = values;
        return;
      } 
      throw new NullPointerException("Null values");
    } 
    throw new NullPointerException("Null clock");
  }
  
  Clock clock() {
    return this.clock;
  }
  
  public boolean equals(Object other) {
    boolean result = true;
    if (other == this)
      return true; 
    // Any SchedulerConfig can match, compared through clock() and values(), so another
    // implementation with equal parts counts as equal.
    if (other instanceof SchedulerConfig) {
      SchedulerConfig config = (SchedulerConfig) other;
      if (!this.clock.equals(config.clock()) || !this.values.equals(config.values()))
        result = false; 
      return result;
    } 
    return false;
  }
  
  Map<ConfigKey, SchedulerConfig.ConfigValue> values() {
    return this.values;
  }
  
  public int hashCode() {
    // Because * binds tighter than ^, the clock hash is XORed with the constant and multiplied,
    // and the result is then XORed with the map hash. An equal clock and an equal map give equal
    // hashes, as equals needs.
    return (this.clock.hashCode() ^ 0xF4243) * 1000003 ^ this.values.hashCode();
  }
  
  public String toString() {
    return "SchedulerConfig{clock=" + this.clock + ", values=" + this.values + "}";
  }
}

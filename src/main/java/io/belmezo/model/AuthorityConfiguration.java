/*
 * Sheet protection settings mapped from JSON: an integer flag per permitted action, a sheet flag,
 * a hint, a hash algorithm name and salt. It also holds a list of separately protected ranges,
 * each with its own name, password, hint, algorithm, salt and sqref.
 */
package io.belmezo.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AuthorityConfiguration {
  int selectLockedCells;
  int selectunLockedCells;
  int formatCells;
  int formatColumns;
  int formatRows;
  int insertColumns;
  int insertRows;
  int insertHyperlinks;
  int deleteColumns;
  int deleteRows;
  int sort;
  int filter;
  int usePivotTablereports;
  int editObjects;
  int editScenarios;
  int sheet;
  String hintText;
  /**
   * Starts as None, so input without an algorithm name keeps this value.
   */
  EncryptionScheme algorithmName = EncryptionScheme.None;
  String saltValue;

  List<RangeProtection> allowRangeList;

  public static class RangeProtection {
    String name;
    String password;
    String hintText;
    EncryptionScheme algorithmName = EncryptionScheme.None;
    String saltValue;
    String sqref;
  }

  /**
   * JsonProperty maps hyphenated names such as "SHA-256" onto constants, since Java identifiers
   * cannot contain hyphens; the other constants use their own names.
   */
  enum EncryptionScheme {
    None, MD2, MD4, MD5,
     @JsonProperty("RIPEMD-128") RIPEMD_128,
     @JsonProperty("RIPEMD-160") RIPEMD_160,
     @JsonProperty("SHA-1") SHA_1,
     @JsonProperty("SHA-256") SHA_256,
     @JsonProperty("SHA-384") SHA_384,
     @JsonProperty("SHA-512") SHA_512,
    WHIRLPOOL
  }


}

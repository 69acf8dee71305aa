package com.telralix.nexus.licensing.api.dto;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the access listing: one entry per recorded access.
 */
@XStreamAlias("accessContentResponse")
public class AccessContentResponseDTO
{
  private final List<AccessContentDTO> data = new ArrayList<AccessContentDTO>();

  public void addData(final AccessContentDTO entry) {
    data.add(entry);
  }
}

// Stand-in for the data-binding base adapters' mapper, which no registry here serves. It maps
// nothing and depends on no other mapper.
package com.android.databinding.library.baseAdapters;

import android.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}

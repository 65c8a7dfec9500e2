package com.brarora.androidapp.krush.domain.model.brisk.base

import com.brarora.androidapp.krush.util.brisk.tools.getKsuid

// Items have an uuid but no creation time
abstract class Item(open val uuid: String = getKsuid())

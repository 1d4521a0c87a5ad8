/* Stand-in for the game's native libraries (tersafe, abase, TDataMaster, gcloud): built empty, once for each name. */

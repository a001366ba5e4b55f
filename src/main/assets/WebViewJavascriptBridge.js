// Placeholder for the JsBridge page script, which is not in the tree.

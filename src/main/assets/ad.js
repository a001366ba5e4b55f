// Placeholder for the BravoTra ad script, which is not in the tree.

// Runs at every start and New Environment, with Window and _System already bound.

// Runs a script file in the global scope; a relative path resolves against the including file.
function include(path)
{
    _System.include(path);
}
